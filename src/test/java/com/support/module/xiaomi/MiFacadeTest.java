/*
 * Drives MiFacade, the store module that ExampleActivity's startup starts, under Robolectric: ids
 * from the manifest, login, payment with and without PaidPlatform installed, cached order queries,
 * banner, interstitial and rewarded ads, and quit. Outcomes are read from the log under Logger's
 * tag, where the library's callbacks write, so the assertions match their log text. Work posted to
 * the main looper runs only when idle() is called, which separates what happens at once from what
 * happens later.
 */
package com.support.module.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;

import com.android.client.AdListener;
import com.android.client.ExampleActivity;
import com.android.common.Logger;
import com.xiaomi.gamecenter.sdk.PaidPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiFacadeTest {
    private final MiFacade mi = MiFacade.Instance();
    private Activity activity;

    @Before
    public void start() {
        // Starting ExampleActivity runs AndroidSdk.onCreate, which gives MiFacade the activity and
        // the config before each test.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task due on the main looper now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the library and the default callbacks logged.
     */
    private static List<String> logs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static Field field(String name) throws Exception {
        // The ids are private static fields, so they are read by reflection with get(null).
        Field field = MiFacade.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private SharedPreferences orders() {
        return activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE);
    }

    @Test
    public void readsIdsFromTheManifestAndRefusesANumber() throws Exception {
        assertEquals("2882303761517000001", field("appId").get(null));
        assertEquals("5781700000001", field("appKey").get(null));
        assertEquals("sample-app-token", field("appToken").get(null));

        // Clearing appId makes loadDefaultsFromMetadata read it again, and an int under that key
        // is expected to throw instead of being converted.
        field("appId").set(null, null);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt(MiFacade.APP_ID_PROPERTY, 42);
        assertThrows(RuntimeException.class, () -> MiFacade.loadDefaultsFromMetadata(activity));
    }

    @Test
    public void loginAndLogout() {
        final boolean[] result = new boolean[1];
        // The lambda is the UserCenterListener; it is expected to run only once the looper runs,
        // hence idle() before the check.
        mi.login(success -> result[0] = success);
        idle();
        assertTrue(result[0]);
        assertTrue(mi.isLogin());
        assertEquals("Guest", mi.me().optString("username"));
        assertTrue(mi.me().optLong("uid") > 0);
        mi.logout();
        assertFalse(mi.isLogin());
    }

    @Test
    public void payLogsInFirstAndReportsTheUnpaidAnswer() {
        // Without PaidPlatform the order is expected to come back unpaid, logged as onPaymentFail,
        // with no cached order left behind.
        mi.pay(1);
        idle();
        assertTrue(logs().contains("onPaymentFail 1"));
        assertTrue(orders().getAll().isEmpty());
    }

    @Test
    public void payReportsPaidUnknownAndConcurrentPayments() {
        PaidPlatform.install();
        mi.pay(1);
        idle();
        assertTrue(logs().contains("onPaymentSuccess 1"));

        // Checked before idle(), so bill 9 is expected to fail at once.
        mi.pay(9);
        assertTrue(logs().contains("onPaymentFail 9"));

        mi.pay(2);
        // Asked while bill 2 is pending, bill 1 is expected to be cancelled at once; bill 2
        // succeeds once the looper runs.
        mi.pay(1);
        assertTrue(logs().contains("onPaymentCanceled 1"));
        idle();
        assertTrue(logs().contains("onPaymentSuccess 2"));
    }

    @Test
    public void queryReportsEachCachedOrder() {
        mi.query(-1);
        assertTrue(logs().contains("Process query: no pay to check"));

        // Cached orders are keys of the form bill:order, such as "1:order-a" for bill 1. Each is
        // expected to be reported by its bill number and then removed.
        orders().edit().putBoolean("1:order-a", false).putBoolean("2:order-b", false).commit();
        mi.query(-1);
        assertTrue(logs().contains("onPaymentFail 1"));
        assertTrue(logs().contains("onPaymentFail 2"));
        assertTrue(orders().getAll().isEmpty());
    }

    @Test
    public void bannerShowsAtItsPositionAndCloses() {
        mi.showBanner("banner-1", 3);
        // Found by the tag MiFacade puts on the banner, anywhere under the decor view.
        ViewGroup banner = activity.getWindow().getDecorView().findViewWithTag(MiFacade.VIEWTAG_BANNER_AD);
        // Position 3 is expected to give the top edge, centred horizontally.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, banner.getChildCount());
        MiFacade.closeBanner();
        // closeBanner is expected to hide the container, not remove it.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsWhenReadyElseLoads() {
        AdListener listener = new AdListener();
        // full-2 was not loaded, so the first show is expected to be ignored and to start a load
        // that succeeds at once; that load is what lets the second show present and close the ad.
        mi.showFullAd("full-2", listener);
        assertTrue(logs().contains("Full ad not ready, ignore..."));
        assertFalse(logs().contains("onAdPresent"));
        assertTrue(logs().contains("load success"));
        mi.showFullAd("full-2", listener);
        assertTrue(logs().contains("onAdPresent"));
        assertTrue(logs().contains("onAdClosed"));

        mi.loadFullAd("full-3", listener);
        // Loading first makes this show present straight away.
        mi.showFullAd("full-3", listener);
        assertEquals(2, Collections.frequency(logs(), "onAdPresent"));

        // Preloaded at the start, with no listener: the events reach the one shown with.
        mi.showFullAd("full-1", listener);
        assertEquals(3, Collections.frequency(logs(), "onAdClosed"));
    }

    @Test
    public void rewardedVideoRewardsClosesAndLoads() {
        mi.showRewardAd("video-1", new AdListener());
        // The default listener logs the flag it is given, and false is expected here.
        assertTrue(logs().contains("onAdReward skipped false"));
        assertTrue(logs().contains("onAdClosed"));

        // video-2 is not expected to be loaded, so the show is ignored and a load starts.
        mi.showRewardAd("video-2", new AdListener());
        assertTrue(logs().contains("Reward Video not ready, ignore..."));
        assertTrue(logs().contains("load success"));
    }

    @Test
    public void quitEndsTheProcessOnTheStoresAnswer() {
        mi.onQuit();
        // onQuit alone does not end the process; the kill is expected only after the looper runs
        // the store's answer.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
