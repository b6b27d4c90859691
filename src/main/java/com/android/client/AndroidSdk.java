package com.android.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.AppEnv;
import com.android.common.Logger;
import com.sdk.SdkConfig;
import com.support.module.xiaomi.MiFacade;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's entry: a game's activity calls onCreate once, then the calls below.
 */
public class AndroidSdk {
    private static final String STORE_PAGE = "market://details?id=";

    private static AppConfig config;
    private static final HashMap<String, View> nativeAds = new HashMap<>();

    public static class Builder {
        public PaymentCallback paymentResultListener;
    }

    /**
     * Reads the config, then starts the store module with its "data".
     */
    public static void onCreate(Activity activity, Builder builder) {
        AppEnv.init(activity);
        config = new AppConfig();
        JSONObject data = new JSONObject();
        try {
            data = new JSONObject(config.data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkConfig.load(data);
        SdkFacade facade = MiFacade.Instance();
        facade.sdkInitialized(activity);
        facade.onCreate(activity, data, builder);
    }

    private static Activity activity() {
        return AppEnv.getInstance().activity;
    }

    private static boolean start(Intent intent) {
        try {
            activity().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.log("no activity for " + intent);
            return false;
        }
    }

    private static void view(String uri) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public static void shake() {
        ((Vibrator) activity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    /**
     * The store page of packageName, or url when no app opens store pages.
     */
    public static void vote(String packageName, String url) {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName));
        if (store.resolveActivity(activity().getPackageManager()) != null) {
            start(store);
        } else {
            view(url);
        }
    }

    public static void rate() {
        view(STORE_PAGE + activity().getPackageName());
    }

    public static void showLeaderboard() {
        view(config.leaderBoardUrl);
    }

    /**
     * True when the share sheet was started.
     */
    public static boolean share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return start(Intent.createChooser(send, null));
    }

    public static void debugToast(String message) {
        AppEnv.showMessage(message);
    }

    /**
     * Shows the native ad laid out by the JSON at layoutPath at (x, y), scaled to width and height
     * when both are given. False when the layout can't be read.
     */
    public static boolean showNativeAd(String name, String layoutPath, int x, int y, int width, int height) {
        NativeAdView adView = NativeAdView.load(layoutPath);
        if (adView == null) {
            return false;
        }
        if (width > 0 && height > 0) {
            adView.setScale(width, height);
        }
        View view = adView.createView(name);
        int[] size = adView.getSize();
        activity().addContentView(view, new ViewGroup.LayoutParams(size[0], size[1]));
        adView.animateIn(view, x, y);
        nativeAds.put(name, view);
        return true;
    }

    public static void closeNativeAd(String name) {
        View view = nativeAds.remove(name);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
