/*
 * Stand-in for the quick-pay SDK's analytics class com.dallanex.creditcard.android.a, called by
 * the SDK demo com.dallanex.analysis.demo.TestActivity (the SDK can't be had). It shows and sends
 * nothing: each call only adds its name and arguments to calls, which tests read, and returns.
 */
package com.dallanex.creditcard.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a {

    /** The calls made, oldest first, as "name(args)"; tests read and clear it. */
    public static final List<String> calls = new ArrayList<String>();

    private a() {
    }

    /** Starts a session for the terminal; run it with a(). */
    public static a a(Context context, String appId, String terminalId) {
        calls.add("a(" + appId + "," + terminalId + ")");
        return new a();
    }

    public void a() {
        calls.add("a()");
    }

    public static void a(Context context) {
        calls.add("a(context)");
    }

    public static void b(Context context) {
        calls.add("b(context)");
    }

    public static void c(Context context) {
        calls.add("c(context)");
    }

    public static void d(Context context) {
        calls.add("d(context)");
    }

    public static void a(Context context, String error) {
        calls.add("a(" + error + ")");
    }

    public static void b(Context context, String error, String where) {
        calls.add("b(" + error + "," + where + ")");
    }

    public static void a(Context context, Class<?> page) {
        calls.add("a(" + page.getSimpleName() + ")");
    }

    public static void b(Context context, Class<?> page) {
        calls.add("b(" + page.getSimpleName() + ")");
    }

    public static void a(Context context, Class<?> page, String eventId) {
        calls.add("a(" + page.getSimpleName() + "," + eventId + ")");
    }

    public static void a(Context context, Class<?> page, String eventId, String label) {
        calls.add("a(" + page.getSimpleName() + "," + eventId + "," + label + ")");
    }
}
