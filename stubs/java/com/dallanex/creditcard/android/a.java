/*
 * Stand-in for the quick-pay SDK's analytics class com.dallanex.creditcard.android.a, called by
 * the SDK demo com.dallanex.analysis.demo.TestActivity (the SDK can't be had). It records nothing
 * and returns.
 */
package com.dallanex.creditcard.android;

import android.content.Context;

public class a {

    private a() {
    }

    /** Starts a session for the terminal; run it with a(). */
    public static a a(Context context, String appId, String terminalId) {
        return new a();
    }

    public void a() {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void c(Context context) {
    }

    public static void d(Context context) {
    }

    public static void a(Context context, String error) {
    }

    public static void b(Context context, String error, String where) {
    }

    public static void a(Context context, Class<?> page) {
    }

    public static void b(Context context, Class<?> page) {
    }

    public static void a(Context context, Class<?> page, String eventId) {
    }

    public static void a(Context context, Class<?> page, String eventId, String label) {
    }
}
