// Plain stand-in for the Umeng share SDK (not served): postShare prints what it would post, the
// platform's own title, text and link where they were set, else the general text.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {
    public interface SnsPostListener {
    }

    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> media = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private String content;

    public void setShareMedia(BaseShareContent shareContent) {
        media.put(shareContent.platform, shareContent);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        this.content = content;
    }

    /** The image is not part of what postShare prints. */
    public void setShareImage(UMImage image) {
    }

    /**
     * The listener is never called, where Umeng's tells it when the share starts and when it
     * completes.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        String title = null;
        String text = content;
        String link = null;
        BaseShareContent own = media.get(platform);
        UMWXHandler handler = config.handlers.get(platform);
        if (own != null) {
            title = own.title;
            text = own.content;
            link = own.targetUrl;
        } else if (handler != null) {
            title = handler.title;
            link = handler.targetUrl;
        }
        System.out.println("share to " + platform + ": title=" + title + ", text=" + text + ", link=" + link);
    }
}
