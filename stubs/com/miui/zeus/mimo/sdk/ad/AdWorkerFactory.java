/* Stand-in for the Mimo ad service (not served here): only the members this library calls. */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * A worker is ready once loaded; showing it presents and then dismisses it, a video completing
 * first. A banner shows a plain placeholder in its container.
 */
public class AdWorkerFactory {
    /**
     * This stub ignores the ad type: every type gets the same kind of worker, which counts as
     * loaded as soon as load is called, without the network request the Mimo service makes to
     * fetch an ad.
     */
    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new Worker(context, container, listener, null);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String placementId, AdType type) {
        return new Worker(context, null, null, placementId);
    }

    private static class Worker implements IAdWorker, IRewardVideoAdWorker {
        private final Context context;
        private final ViewGroup container;
        private MimoAdListener listener;
        private final String placementId;
        private boolean ready;

        Worker(Context context, ViewGroup container, MimoAdListener listener, String placementId) {
            this.context = context;
            this.container = container;
            this.listener = listener;
            this.placementId = placementId;
        }

        @Override
        public void load(String placementId) {
            Log.d("MimoSdk", "load " + placementId);
            ready = true;
            listener.onAdLoaded(1);
        }

        @Override
        public void load() {
            load(placementId);
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void show() {
            ready = false;
            listener.onAdPresent();
            if (listener instanceof MimoRewardVideoListener) {
                ((MimoRewardVideoListener) listener).onVideoStart();
                ((MimoRewardVideoListener) listener).onVideoComplete();
            }
            listener.onAdDismissed();
        }

        @Override
        public void loadAndShow(String placementId) {
            load(placementId);
            TextView placeholder = new TextView(context);
            placeholder.setText("Ad " + placementId);
            placeholder.setTextColor(Color.BLACK);
            placeholder.setBackgroundColor(Color.LTGRAY);
            container.removeAllViews();
            container.addView(placeholder);
            listener.onAdPresent();
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }
    }
}
