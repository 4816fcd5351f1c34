package com.caltetix.mars;

import android.util.Log;

import com.caltetix.wap.android.BuildConfig;

/**
 * The new screens' log: written only in debug builds.
 */
public class ZFBLog {

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
