// Stand-in for the Umeng social SDK's SSO handler base (sign-in not rebuilt): install check, shared registry.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;
import com.umeng.socialize.controller.UMServiceFactory;
import java.util.*;

public abstract class UMSsoHandler {
    private static final Map<Integer, UMSsoHandler> ADDED = new HashMap<>();
    static Context last;
    private final Context context;
    private final String pkg;
    private final int requestCode;

    protected UMSsoHandler(Context c, String pkg, int requestCode) {
        context = c;
        this.pkg = pkg;
        this.requestCode = requestCode;
        if (c != null) last = c.getApplicationContext();
    }

    // Stand-in helper: the registered handler for a request code, or null.
    public static UMSsoHandler byRequestCode(int requestCode) { return ADDED.get(requestCode); }

    public void addToSocialSDK() { ADDED.put(requestCode, this); }

    public boolean isClientInstalled() { return UMServiceFactory.isInstalled(context != null ? context : last, pkg); }

    /**
     * Empty here, so an SSO activity result is never handled; the Umeng SDK finishes the
     * authorization from this result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
