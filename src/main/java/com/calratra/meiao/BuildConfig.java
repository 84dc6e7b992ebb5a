package com.calratra.meiao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
