// Plain stand-in for the Umeng share SDK (not served).
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
