// Stand-in for the Umeng social SDK's service (sign-in/share service not rebuilt): test-set accounts; shares go to the platform app.
package com.umeng.socialize.controller;

import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import com.umeng.socialize.bean.*;
import com.umeng.socialize.controller.listener.SocializeListeners.*;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import java.io.*;
import java.util.*;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private BaseShareContent media;

    UMSocialService() {}

    private static void later(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public SocializeConfig getConfig() { return config; }

    public void setShareMedia(BaseShareContent content) { media = content; }

    /**
     * Unlike the Umeng SDK, no sign-in screen or platform app is opened: only an account put by
     * UMServiceFactory.signIn completes, and onCancel is never called.
     */
    public void doOauthVerify(Context c, SHARE_MEDIA p, UMAuthListener l) {
        l.onStart(p);
        String[] a = UMServiceFactory.ACCOUNTS.get(p);
        later(() -> {
            if (a == null) {
                l.onError(new SocializeException("not signed in"), p);
                return;
            }
            Bundle b = new Bundle();
            b.putString("uid", a[0]);
            b.putString("openid", a[1]);
            l.onComplete(b, p);
        });
    }

    public void getPlatformInfo(Context c, SHARE_MEDIA p, UMDataListener l) {
        l.onStart();
        String[] a = UMServiceFactory.ACCOUNTS.get(p);
        later(() -> {
            if (a == null) {
                l.onComplete(40000, null);
                return;
            }
            boolean wx = p == SHARE_MEDIA.WEIXIN;
            Map<String, Object> m = new HashMap<>();
            m.put("uid", a[0]);
            m.put("openid", a[1]);
            m.put(wx ? "nickname" : "screen_name", a[2]);
            m.put(wx ? "headimgurl" : "profile_image_url", a[3]);
            l.onComplete(200, m);
        });
    }

    public void deleteOauth(Context c, SHARE_MEDIA p, SocializeClientListener l) {
        UMServiceFactory.ACCOUNTS.remove(p);
        l.onStart();
        later(() -> l.onComplete(200, new SocializeEntity()));
    }

    /**
     * Unlike the Umeng SDK, which posts the content to the platform, only the share image reaches
     * the platform app, through an ACTION_SEND intent; RENREN, DOUBAN, a missing image, an app
     * that is not installed or any failure all give status 40000.
     */
    public void postShare(Context c, SHARE_MEDIA p, SnsPostListener l) {
        l.onStart();
        String pkg = switch (p) {
            case WEIXIN, WEIXIN_CIRCLE -> "com.tencent.mm";
            case QQ -> "com.tencent.mobileqq";
            case SINA -> "com.sina.weibo";
            default -> null;
        };
        Bitmap bm = media == null || media.getShareImage() == null ? null : media.getShareImage().getBitmap();
        int code = 40000;
        if (bm != null && UMServiceFactory.isInstalled(c, pkg)) {
            File f = new File(c.getCacheDir(), "umeng_share.png");
            try (FileOutputStream o = new FileOutputStream(f)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, o);
                c.startActivity(new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(pkg)
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                code = 200;
            } catch (IOException | RuntimeException e) { // nothing handed on
            }
        }
        int r = code;
        later(() -> l.onComplete(p, r, new SocializeEntity()));
    }
}
