// Stand-in for the Umeng social SDK's WeChat SSO handler.
package com.umeng.socialize.weixin.controller;

import android.content.Context;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context c, String appId, String appSecret) { super(c, "com.tencent.mm", 7103); }

    public void showCompressToast(boolean show) {}

    /**
     * Ignored here; in the Umeng SDK it switches sharing to WeChat Moments.
     */
    public void setToCircle(boolean toCircle) {} // same app either way
}
