package com.caltetix.mars;

import android.app.Activity;
import android.content.Context;

import com.caltetix.activitys.MainActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open screens, so a finished flow or the exit can close several at once.
 */
public class AppManager {
    private static final AppManager appManager = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return appManager;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes the screen on top of the stack.
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes every open screen of the class (AndroidAnnotations' Foo_ or its base).
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (cls.isInstance(activity)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Finishes every screen above the home screen, back to it.
     */
    public void finishUpActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!(activity instanceof MainActivity)) {
                finishActivity(activity);
            }
        }
    }

    public void exitApp(Context context) {
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }
}
