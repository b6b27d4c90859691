/*
 * Lists what a store module must offer: activity lifecycle hooks for the game to pass on, event
 * tracking in four shapes from a bare name to a name with an attribute map, login that reports to
 * a UserCenterListener, quit, and banner, interstitial and rewarded ads whose events go to an
 * AdListener.
 */
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

/**
 * A store module, started by AndroidSdk.onCreate with sdkInitialized, then onCreate.
 */
public interface SdkFacade {
    void sdkInitialized(Context context);

    void onCreate(Activity activity, JSONObject metaData, AndroidSdk.Builder builder);

    void pauseGame();

    void track(String event);

    void track(String event, String value);

    void track(String category, String action, String label, int value);

    void track(String event, Map<String, Object> data);

    void onQuit();

    void login(UserCenterListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Intent intent);

    void showBanner(String bannerId, int position);

    void loadFullAd(String fullId, AdListener listener);

    void showFullAd(String adId, AdListener listener);

    void showRewardAd(String adId, AdListener listener);
}
