// Stand-in for the Umeng social SDK's platform enum.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { RENREN, DOUBAN, WEIXIN, WEIXIN_CIRCLE, QQ, SINA }
