// Plain stand-in for the Tencent WeChat SDK (not served): WeChat's answer to a share.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
}
