// Stand-in for the Umeng social SDK's service config: SSO handlers come from one shared registry.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public void removePlatform(SHARE_MEDIA... platforms) {} // no share board here
    public void closeToast() {} // the stand-in shows no toasts
    public void setSsoHandler(UMSsoHandler h) { h.addToSocialSDK(); }
    public UMSsoHandler getSsoHandler(int requestCode) { return UMSsoHandler.byRequestCode(requestCode); }
}
