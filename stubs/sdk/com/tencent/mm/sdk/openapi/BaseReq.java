// Plain stand-in for the Tencent WeChat SDK (not served): a request from WeChat.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
}
