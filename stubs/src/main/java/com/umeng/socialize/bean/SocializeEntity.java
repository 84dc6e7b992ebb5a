// Stand-in for the Umeng social SDK's result entity (carries nothing here).
package com.umeng.socialize.bean;

public class SocializeEntity {}
