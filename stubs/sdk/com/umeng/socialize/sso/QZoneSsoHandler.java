// Plain stand-in for the Umeng share SDK (not served). QZone posts the link of its own content,
// so the link given here is not kept.
package com.umeng.socialize.sso;

public class QZoneSsoHandler {
    public static void setTargetUrl(String url) {
    }
}
