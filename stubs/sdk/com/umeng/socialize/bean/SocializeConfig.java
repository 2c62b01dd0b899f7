// Plain stand-in for the Umeng share SDK (not served): keeps the WeChat and Moments handlers.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMWXHandler;

import java.util.EnumMap;
import java.util.Map;

public class SocializeConfig {
    public final Map<SHARE_MEDIA, UMWXHandler> handlers = new EnumMap<SHARE_MEDIA, UMWXHandler>(SHARE_MEDIA.class);

    public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
        return support(SHARE_MEDIA.WEIXIN, targetUrl);
    }

    public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
        return support(SHARE_MEDIA.WEIXIN_CIRCLE, targetUrl);
    }

    /**
     * Does nothing in this stub, where Umeng's registers QQ as a share target.
     */
    public void supportQQPlatform(Context context, String appId, String targetUrl) {
    }

    private UMWXHandler support(SHARE_MEDIA platform, String targetUrl) {
        UMWXHandler handler = new UMWXHandler(targetUrl);
        handlers.put(platform, handler);
        return handler;
    }
}
