package com.caltetix.mars;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The gesture lock's state, kept in the prefs file gesture_lock: whether it is switched on, the
 * pattern (the chosen points in order, e.g. "0,4,8"), and whether the app is locked now.
 */
public class GestureLockUtil {
    public static final String FILE_NAME = "gesture_lock";

    private static SharedPreferences prefs() {
        return ZFBApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setLock(boolean lock) {
        prefs().edit().putBoolean("isLock", lock).commit();
    }

    /**
     * True when the app must show the unlock screen: the lock is on, a pattern is set and the app
     * was locked.
     */
    public static boolean isLock() {
        return getIsOpenGestureLock() && hasSettingGestureLock() && prefs().getBoolean("isLock", false);
    }

    public static String getGestureLock() {
        return prefs().getString("gestureLock", "");
    }

    public static void setGestureLock(String gestureLock) {
        prefs().edit().putString("gestureLock", gestureLock).commit();
    }

    public static boolean getIsOpenGestureLock() {
        return prefs().getBoolean("isOpenGestureLock", false);
    }

    public static void setOpenGestureLock(boolean open) {
        prefs().edit().putBoolean("isOpenGestureLock", open).commit();
    }

    public static boolean hasSettingGestureLock() {
        return !getGestureLock().isEmpty();
    }
}
