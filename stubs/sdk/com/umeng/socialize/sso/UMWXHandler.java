// Plain stand-in for the Umeng share SDK (not served): WeChat's or Moments' title and link.
package com.umeng.socialize.sso;

public class UMWXHandler {
    public final String targetUrl;
    public String title;

    public UMWXHandler(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setWXTitle(String title) {
        this.title = title;
    }

    public void setCircleTitle(String title) {
        this.title = title;
    }
}
