// Stand-in for the Umeng social SDK's service factory (sign-in/share services not rebuilt): one service per name.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.util.*;

public class UMServiceFactory {
    private static final Map<String, UMSocialService> SERVICES = new HashMap<>();
    static final Map<SHARE_MEDIA, String[]> ACCOUNTS = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized UMSocialService getUMSocialService(String name) {
        return SERVICES.computeIfAbsent(name, n -> new UMSocialService());
    }

    // Only tests call this: signs an account in for a platform (deleteOauth signs it out).
    public static void signIn(SHARE_MEDIA platform, String uid, String openid, String name, String avatarUrl) {
        ACCOUNTS.put(platform, new String[] {uid, openid, name, avatarUrl});
    }

    // Stand-in helper: whether the app package is installed.
    public static boolean isInstalled(Context c, String pkg) {
        if (c == null || pkg == null) return false;
        try {
            c.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
