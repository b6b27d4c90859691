/*
 * Exercises AndroidSdk under Robolectric after ExampleActivity has run AndroidSdk.onCreate. It
 * covers the numbered actions sent through ActionDispatcher, the store fallback of vote, native
 * ads built from JSON layouts in the assets, the JSON of a test SKU and the tracker's log lines.
 * Started activities are read back from the activity's shadow one at a time, so each check uses up
 * the intent its own action started.
 */
package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.Logger;
import com.android.widget.GifView;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidSdkTest {
    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume, so AppEnv and the config are
        // set before any test body.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadow = shadowOf(activity);
        // Empties the queue of started intents, so later reads see only what the test's own calls
        // start.
        shadow.clearNextStartedActivities();
    }

    private String startedUri() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next one;
        // when nothing was started this throws a NullPointerException.
        return shadow.getNextStartedActivity().getDataString();
    }

    @Test
    public void actionsDoTheirJobs() {
        // The checks expect action 1 to vibrate, 2 to vote, 3 to rate, 4 to open the leaderboard,
        // 5 to share and 6 to share a video, each seen by its effect.
        ActionDispatcher.dispatch(activity, 1);
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // No store app is registered, so vote's resolveActivity finds nothing and the fallback url
        // opens.
        ActionDispatcher.dispatch(activity, 2, "com.other.game", "https://example.com/other");
        assertEquals("https://example.com/other", startedUri());

        ActionDispatcher.dispatch(activity, 3);
        assertEquals("market://details?id=" + activity.getPackageName(), startedUri());

        ActionDispatcher.dispatch(activity, 4);
        // The leaderboard url comes from the app's config, the same value AppConfigTest expects.
        assertEquals("https://example.com/leaderboard", startedUri());

        ActionDispatcher.dispatch(activity, 5, "hello");
        Intent chooser = shadow.getNextStartedActivity();
        // createChooser wraps the send intent, so the text is read from the chooser's
        // EXTRA_INTENT.
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("share hello success", ShadowToast.getTextOfLatestToast());

        ActionDispatcher.dispatch(activity, 6, "clip");
        assertEquals("share video clip", ShadowToast.getTextOfLatestToast());

        ActionDispatcher.dispatch(activity, 7, "ignored");
        assertNull(shadow.getNextStartedActivity());
        // The two toasts are the share and video ones, so actions 1 to 4 and 7 are expected to
        // show none.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void voteOpensTheStorePageWhenAStoreAnswers() {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.other.game"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.store";
        storeApp.activityInfo.name = "StoreActivity";
        // A resolver for this exact intent makes resolveActivity non-null, which takes vote's
        // store branch.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);

        AndroidSdk.vote("com.other.game", "https://example.com/other");
        assertEquals("market://details?id=com.other.game", startedUri());
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void nativeAdShowsItsViewsAndClosesAfterOneSecond() {
        // Width and height are both positive, so the layout is scaled. The new ad is the last
        // child of the content frame.
        assertTrue(AndroidSdk.showNativeAd("main", "native.json", 0, 100, 900, 450));
        View ad = content().getChildAt(content().getChildCount() - 1);
        assertEquals(900, ad.getLayoutParams().width);
        for (String tag : new String[]{"ad_title", "ad_subtitle", "ad_icon", "ad_image", "ad_desc", "ad_action", "ad_choices"}) {
            assertNotNull(tag, ad.findViewWithTag(tag));
        }
        assertNotNull(ad.findViewWithTag("ad_action").getBackground());
        // The title's color has an alpha byte, which is made opaque.
        assertEquals(0xff222222, ((TextView) ad.findViewWithTag("ad_title")).getCurrentTextColor());

        View close = ad.findViewWithTag("ad_close");
        // performClick returns false when no listener runs, so the close button is expected to do
        // nothing until a second of main-looper time has passed, after which it removes the ad.
        assertFalse(close.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(close.performClick());
        assertNull(ad.getParent());
    }

    @Test
    public void nativeAdWithAGifActionPlaysIt() {
        // Zero width and height skip setScale, so the layout's own width of 300 is used.
        assertTrue(AndroidSdk.showNativeAd("gif", "native_gif.json", 0, 0, 0, 0));
        View ad = content().getChildAt(content().getChildCount() - 1);
        assertEquals(300, ad.getLayoutParams().width);
        assertTrue(((ViewGroup) ad).getChildAt(0) instanceof GifView);
    }

    @Test
    public void nativeAdThatDoesNotParseShowsNothing() {
        int children = content().getChildCount();
        // A missing layout makes showNativeAd return false before addContentView, so the child
        // count is unchanged.
        assertFalse(AndroidSdk.showNativeAd("broken", "missing.json", 0, 0, 100, 100));
        assertEquals(children, content().getChildCount());
    }

    @Test
    public void testSkuIsJsonAndTrackerLogs() throws Exception {
        TestSku sku = new TestSku();
        JSONObject json = new JSONObject(sku.toJson());
        assertEquals(sku.getPriceString(), json.getString("price"));
        // Micros over one million give the amount: 990000 micros is 0.99.
        assertEquals(sku.getPriceMicros() / 1e6, json.getDouble("price_amount"), 0.001);

        new AdTracker().onShow("full", "main", 2);
        new AdTracker().onClick("full", "main", 2);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Logger.TAG);
        // The last two log lines under the tag are read, so earlier logs don't matter, but the
        // order has to be show and then click.
        assertEquals("AE#show main 2", logs.get(logs.size() - 2).msg);
        assertEquals("AE#clicked main 2", logs.get(logs.size() - 1).msg);
    }
}
