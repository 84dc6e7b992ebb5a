// Stand-in for the Umeng social SDK's Sina Weibo SSO handler (checks installs with the last handler's context).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() { super(null, "com.sina.weibo", 7101); }
}
