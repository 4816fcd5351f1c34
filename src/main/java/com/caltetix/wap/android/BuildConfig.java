package com.caltetix.wap.android;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
