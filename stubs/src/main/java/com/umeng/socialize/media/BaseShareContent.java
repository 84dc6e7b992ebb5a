// Stand-in for the Umeng social SDK's share content base: holds the image.
package com.umeng.socialize.media;

public class BaseShareContent {
    private UMImage image;

    public void setShareImage(UMImage image) { this.image = image; }

    public UMImage getShareImage() { return image; }
}
