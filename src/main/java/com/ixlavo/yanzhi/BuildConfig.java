package com.ixlavo.yanzhi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
