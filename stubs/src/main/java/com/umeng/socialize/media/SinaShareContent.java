// Stand-in for the Umeng social SDK's Sina share content.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {}
