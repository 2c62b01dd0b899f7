// Plain stand-in for the Umeng share SDK (not served): the platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QZONE, WEIXIN_CIRCLE, QQ, WEIXIN, SINA, TENCENT, RENREN, DOUBAN
}
