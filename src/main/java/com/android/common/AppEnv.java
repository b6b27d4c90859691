/*
 * Holds one process-wide environment: the activity passed to init, its screen size in pixels read
 * at that moment, and a handler on the main thread. The static helpers read that instance to give
 * a context, to schedule work on the UI thread and to show short toasts.
 */
package com.android.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * The game's activity and its screen size, set once by AndroidSdk.onCreate.
 */
public class AppEnv {
    /**
     * Null until init runs, so getContext, postDelayed and showMessage throw a
     * NullPointerException before AndroidSdk.onCreate.
     */
    private static AppEnv instance;

    public final Activity activity;
    public final int screenWidth;
    public final int screenHeight;
    /**
     * Bound to the main looper, so runnables given to postDelayed run on the UI thread whichever
     * thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AppEnv(Activity activity) {
        this.activity = activity;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Each call replaces the instance, so the last activity passed here is the one every caller
     * sees.
     */
    public static void init(Activity activity) {
        instance = new AppEnv(activity);
    }

    public static AppEnv getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.activity;
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        instance.handler.postDelayed(runnable, delayMillis);
    }

    public static void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
