/*
 * Gives the store module the activity and context held by AppEnv; both throw until AppEnv.init has
 * run.
 */
package com.android.common;

import android.app.Activity;
import android.content.Context;

/**
 * The store module's name for AppEnv.
 */
public class SdkEnv {
    public static Activity getActivity() {
        return AppEnv.getInstance().activity;
    }

    public static Context context() {
        return AppEnv.getContext();
    }
}
