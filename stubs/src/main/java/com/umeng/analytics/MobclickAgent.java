// Stand-in for the Umeng analytics agent (analytics service not rebuilt): session hooks are no-ops.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context c) {}
    public static void onPause(Context c) {}
    public static void onKillProcess(Context c) {}
}
