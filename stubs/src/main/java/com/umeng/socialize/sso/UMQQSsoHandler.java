// Stand-in for the Umeng social SDK's QQ SSO handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity a, String appId, String appKey) { super(a, "com.tencent.mobileqq", 7102); }
}
