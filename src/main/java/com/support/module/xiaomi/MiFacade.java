/*
 * Adapts the SdkFacade contract to the MiCommplatform game-center SDK for login, payment and exit,
 * and to MimoSdk for banner, interstitial and rewarded-video ads. The single instance from
 * Instance() holds the login state, the in-flight payment flag and the builder whose
 * paymentResultListener receives payment outcomes. Ad workers are cached per placement id in
 * static maps. sdkInitialized must run first so that manifest meta-data supplies the app id, key
 * and token; onCreate then stores the builder and preloads every interstitial and video placement
 * listed in SdkConfig. Each payment's order is written to a SharedPreferences file before the
 * purchase starts and removed when a result arrives, and query reports any leftover entries as
 * failures.
 */
package com.support.module.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.android.client.SdkFacade;
import com.android.client.UserCenterListener;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.sdk.SdkConfig;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MiFacade implements SdkFacade {

    private static final String TAG = MiFacade.class.getName();
    /**
     * Name of the SharedPreferences file that holds pending orders; each key is "billId:orderId",
     * and the value false marks an order whose result has not arrived yet.
     */
    private static final String UNCHECK_PAYREQUESTID_FILE = "pay_request_ids";
    /**
     * Manifest meta-data keys read by loadDefaultsFromMetadata; for the id and key, a leading "mi"
     * prefix is stripped from the value.
     */
    public static final String APP_ID_PROPERTY = "com.ivy.mi.appId";
    public static final String APP_KEY_PROPERTY = "com.ivy.mi.appKey";
    public static final String APP_TOKEN_PROPERTY = "com.ivy.mi.appToken";
    /**
     * Tag that lets showBanner and closeBanner find the one banner container they add to the decor
     * view.
     */
    public static final String VIEWTAG_BANNER_AD= "ad_banner";

    private static final MiFacade _instance = new MiFacade();
    /**
     * Filled by a successful login with uid and username; the field is final, so me() always
     * returns this same object.
     */
    private final JSONObject _me = new JSONObject();

    private boolean _enabled = false;
    private JSONObject _data = null;

    private Context context = null;

    private HashMap<String, String> _productId2Idx = null;
    /**
     * Static and volatile, so the values read from meta-data persist for the process and are seen
     * by any thread; loadDefaultsFromMetadata only fills the ones that are still null.
     */
    private static volatile String appId = null;
    private static volatile String appKey = null;
    private static volatile String appToken = null;
    /**
     * Worker caches keyed by placement id; a worker is created once per placement and reused for
     * the life of the process, with the activity and container that were passed at creation.
     */
    private static final Map<String, IAdWorker> bannerAdWorkerMap = new HashMap<>();
    private static final Map<String, IAdWorker> interstitialAdMap = new HashMap<>();
    /**
     * Listener for each interstitial placement, replaced on every getOrCreateFullAd call and read
     * by the placement's MimoAdListener when an event fires.
     */
    private static final Map<String, AdListener> interstitialListenerMap = new HashMap<>();
    private static Map<String, IRewardVideoAdWorker> videoAdWorkerMap = new HashMap<>();
    public static MiAppInfo appInfo;
    /**
     * Set only in onCreate; the onPay* methods read its paymentResultListener, so onCreate must
     * have run before any payment result arrives.
     */
    private AndroidSdk.Builder builder;

    /**
     * Prevents overlapping purchases: it is set just before miUniPay and cleared by onPaySuccess,
     * onPayCancel or onPayFailure.
     */
    private boolean isPaying = false;
    private JSONObject _paymentData = null;
    private boolean _isLogin = false;

    private MiFacade() {
    }

    public void savePlayerInfo(String s, String s1, String s2, String s3) {

    }

    /**
     * Copies the app id, key and token from the application's manifest meta-data into the static
     * fields, leaving any field that is already set untouched. If the package info or meta-data is
     * missing, it simply returns. For the id and key, a leading "mi" in any letter case is cut
     * off, so "mi123" and "MI123" both become "123", while "123" stays as it is. A numeric value
     * throws, because meta-data stores an unquoted number as a Number rather than a String.
     */
    static void loadDefaultsFromMetadata(Context ctx) {
        if (ctx == null) {
            return;
        }

        ApplicationInfo ai;
        try {
            ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (ai == null || ai.metaData == null) {
            return;
        }

        if (appId == null) {
            Object appIdValue = ai.metaData.get(APP_ID_PROPERTY);
            if (appIdValue instanceof String) {
                String appIdString = (String) appIdValue;
                if (appIdString.toLowerCase(Locale.ROOT).startsWith("mi")) {
                    appId = appIdString.substring(2);
                } else {
                    appId = appIdString;
                }
            } else if (appIdValue instanceof Number) {
                throw new RuntimeException("App Ids cannot be directly placed in the manifest." +
                        "They must be prefixed by 'mi' or " +
                        "be placed in the string resource file.");
            }
        }
        if (appKey == null) {
            Object appKeyValue = ai.metaData.get(APP_KEY_PROPERTY);
            if (appKeyValue instanceof String) {
                String appKeyString = (String) appKeyValue;
                if (appKeyString.toLowerCase(Locale.ROOT).startsWith("mi")) {
                    appKey = appKeyString.substring(2);
                } else {
                    appKey = appKeyString;
                }
            } else if (appKeyValue instanceof Number) {
                throw new RuntimeException("App Keys cannot be directly placed in the manifest." +
                        "They must be prefixed by 'mi' or " +
                        "be placed in the string resource file.");
            }
        }
        if (appToken == null) {
            // The token is taken as given, with no prefix handling; getString yields null when the
            // key is absent or does not hold a string.
            appToken = ai.metaData.getString(APP_TOKEN_PROPERTY);
        }
    }

    /**
     * Returns the eagerly created single instance; the private constructor prevents other
     * instances.
     */
    public static MiFacade Instance() {
        return _instance;
    }

    @Override
    public void sdkInitialized(Context context) {
        // Must come first: appInfo and MimoSdk.init below read the static id, key and token, which
        // stay null if the meta-data lacks them.
        loadDefaultsFromMetadata(context);
        // appInfo is public and static, so it is shared across the process and rebuilt on every
        // call.
        MiFacade.appInfo = new MiAppInfo();
        MiFacade.appInfo.setAppId(appId);
        MiFacade.appInfo.setAppKey(appKey);
        // 初始化接口调用.
        MiCommplatform.Init(context, MiFacade.appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> loginMethods, int code) {
                // Logs success whatever the outcome; neither loginMethods nor code is checked.
                Log.i("MiApplication", "Mi platform init success");
            }
        });
        // Initialises the ad SDK with the same credentials; its listener only logs, so callers are
        // not told whether ads are usable.
        MimoSdk.init(context, appId, appKey, appToken, new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                // 初始化SDK成功
                Log.d(TAG, "MimoSDK initialize success");
            }

            @Override
            public void onSdkInitFailed() {
                // 初始化SDK失败
                Log.d(TAG, "MimoSDK initialize failed");
            }
        });
    }

    @Override
    public void pauseGame() {

    }

    @Override
    public void track(String event) {

    }

    @Override
    public void track(String event, String value) {

    }

    @Override
    public void track(String category, String action, String label, int value) {

    }

    @Override
    public void track(String event, Map<String, Object> data) {

    }

    @Override
    public void onQuit() {
        // Hands exit confirmation to MiCommplatform on the current activity; the process is killed
        // only when the callback reports code 10001, and any other code leaves the app running.
        MiCommplatform.getInstance().miAppExit(SdkEnv.getActivity(),
                new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        // 用户退出游戏.
                        if (code == 10001) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
    }

    @Override
    public void onCreate(Activity activity, JSONObject metaData, AndroidSdk.Builder builder) {
        this.builder = builder;
        // On Android 6.0 and later, the phone-state permission is requested at run time with
        // request code 0 if it is not already granted; the call returns at once, and the
        // preloading below goes ahead regardless of the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        0);
            }
        }
        // The application context is stored only once, on the first call that has both meta-data
        // and an activity.
        if (metaData != null && activity != null && this.context == null) {
            this.context = activity.getApplicationContext();
        }
        // Preloads every interstitial placement from SdkConfig with a null listener, so load
        // events that arrive before a later loadFullAd or showFullAd call reach no game listener;
        // a null worker, from no live activity or a failed creation, is skipped.
        for (SdkConfig.AdEntity adEntity : SdkConfig.config().fulls.values()) {
            for (SdkConfig.AdEntity.PlacementEntity entity : adEntity.ads) {
                String placementId = entity.placeId;
                IAdWorker adWorker = getOrCreateFullAd(placementId, null);
                if (adWorker != null) {
                    try {
                        adWorker.load(placementId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The same preload for rewarded-video placements; getOrCreateVideoAd installs a listener
        // wrapping null, which is replaced when showRewardAd is called.
        for (SdkConfig.AdEntity adEntity : SdkConfig.config().videos.values()) {
            for (SdkConfig.AdEntity.PlacementEntity entity : adEntity.ads) {
                IRewardVideoAdWorker adWorker = getOrCreateVideoAd(entity.placeId, null);
                if (adWorker != null) {
                    try {
                        adWorker.load();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void login(final UserCenterListener listener) {
        SdkLog.log("game login: begin");
        MiCommplatform.getInstance().miLogin(SdkEnv.getActivity(), new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo account) {
                switch (code) {
                    // Code 0 with a non-null account records uid and nickname in _me, and only
                    // then sets _isLogin and reports success; with a null account, the listener
                    // gets no call.
                    case 0:
                        // 登录成功并且读取到AccountInfo.
                        if (MiFacade.this._me != null && account != null) {
                            try {
                                _me.put("uid", account.getUid());
                                _me.put("username", account.getNikename());
                                _isLogin = true;
                                listener.onReceiveLoginResult(true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Codes -102, -12 and any unlisted code all report failure in the same way.
                    case -102:
                        listener.onReceiveLoginResult(false);
                        break;
                    case -12:
                        listener.onReceiveLoginResult(false);
                        break;
                    case -18006:
                        // 不回调结果.
                        break;
                    default:
                        listener.onReceiveLoginResult(false);
                        break;
                }
            }
        });
    }

    /**
     * Clears only the local flag; _me keeps the last account's values, and no MiCommplatform
     * logout is made.
     */
    public void logout() {
        _isLogin = false;
    }

    public boolean isLogin() {
        return _isLogin;
    }

    public JSONObject me() {
        return this._me;
    }

    /**
     * Scans the pending-order file and reports each unchecked order through onPayFailure, which
     * also deletes it. A negative id processes every entry; otherwise only the entry whose bill id
     * equals id is processed, and the scan stops there. For keys "3:a" and "5:b", query(5) fails
     * bill 5 with order "b" and leaves "3:a" stored, while query(-1) fails both.
     */
    public void query(int id) {
        SharedPreferences preferences = SdkEnv.context().getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        Map<String, ?> allOrders = preferences.getAll();
        boolean hasRequest = false;
        for (Map.Entry<String, ?> entry : allOrders.entrySet()) {
            if (entry == null) {
                continue;
            }
            Object value = entry.getValue();
            // Only Boolean false values count as unchecked orders; values of other types, and
            // true, are skipped.
            if (value == null || !(value instanceof Boolean)) {
                continue;
            }
            if (!(Boolean) value) {
                //未校验的订单
                String[] key = entry.getKey().split(":");
                int payId = Integer.parseInt(key[0]);
                if (id < 0) {
                    query(payId, key[1]);
                } else if (id == payId) {
                    query(payId, key[1]);
                    break;
                }
                hasRequest = true;
            }
        }
        if (!hasRequest) {
            SdkLog.log("Process query: no pay to check");
        }
    }

    /**
     * Reports the pending order as failed with code -1, which also removes it from the file and
     * clears isPaying.
     */
    private void query(int id, String requestId) {
        onPayFailure(id, requestId, -1);
    }

    /**
     * Records an order as unchecked (value false) under "billId:requestId", for example bill 7
     * gives "7:" followed by the order UUID, so an interrupted purchase can still be found by
     * query; commit writes synchronously.
     */
    private void addRequestIdToCache(int billId, String requestId) {
        SharedPreferences settings = SdkEnv.context().getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        String key = billId + ":" + requestId;
        editor.putBoolean(key, false).commit();
        editor.commit();
    }

    /**
     * Deletes the entry for this bill and order; removing a key that is not present leaves the
     * file unchanged.
     */
    private void removeCacheRequestId(int billId, String requestId) {
        SharedPreferences settings = SdkEnv.context().getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        String key = billId + ":" + requestId;
        editor.remove(key).commit();
        editor.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Starts a purchase for billId. With no Mi account yet, it logs in first, calls pay again from
     * the login callback on any result code, and returns 0 at once. A purchase already running is
     * reported as cancelled and returns -1. A bill id with no fee in SdkConfig is reported as a
     * failure and also returns -1. Otherwise it likewise returns -1 right after starting miUniPay,
     * and the outcome reaches paymentResultListener only through the callbacks.
     */
    public int pay(final int billId) {
        if (MiCommplatform.getInstance().getMiAccountInfo() == null) {
            MiCommplatform.getInstance().miLogin(SdkEnv.getActivity(), new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code, MiAccountInfo account) {
                    MiFacade.Instance().pay(billId);
                }
            });
            return 0;
        }
        if (isPaying) {
            onPayCancel(billId, null);
            SdkLog.log("[pay] 提交支付取消，请等待上次支付完成！" + billId);
            return -1;
        }
        // Fees are keyed by the bill id as a string, so billId 7 looks up "7"; the null check on
        // payment keeps a config without payments from throwing.
        if (SdkConfig.config().payment == null || !SdkConfig.config().payment.fees.containsKey(String.valueOf(billId))) {
            onPayFailure(billId, null, -1);
            SdkLog.log("[pay] 该计费点没有配置或者没有数据，请检查！" + billId);
            return -1;
        }
        SdkConfig.PaymentEntity.FeeEntity fee = SdkConfig.config().payment.fees.get(String.valueOf(billId));
        // Set before the cache write and miUniPay, so a second pay call during the purchase hits
        // the guard above.
        isPaying = true;
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // A fresh random order id for each purchase ties the cache entry to the result handled in
        // the callback below.
        final String orderId = UUID.randomUUID().toString();
        miBuyInfo.setCpOrderId(orderId);
        miBuyInfo.setProductCode(fee.productId);
        miBuyInfo.setCount(fee.amount);
        // Stored before the purchase starts, so the entry exists even if no result ever comes
        // back.
        addRequestIdToCache(billId, orderId);
        MiCommplatform.getInstance().miUniPay(SdkEnv.getActivity(), miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                // Only codes 0, -18004 and -18003 are mapped; any other code leaves isPaying set
                // and the order in the cache until a later query reports it.
                switch (code) {
                    case 0:
                        // 支付成功.
                        MiFacade.this.onPaySuccess(billId, orderId);
                        break;
                    case -18004:
                        // 支付取消.
                        MiFacade.this.onPayCancel(billId, orderId);
                        break;
                    case -18003:
                        // 支付失败.
                        MiFacade.this.onPayFailure(billId, orderId, -18003);
                        break;
                    default:
                        break;
                }
            }
        });
        return -1;
    }

    /**
     * Notifies the game only when a paymentResultListener exists, but always clears isPaying and
     * the cache entry; the busy guard in pay calls it with a null order id.
     */
    private void onPayCancel(int billId, String orderId) {
        if (builder.paymentResultListener != null) {
            builder.paymentResultListener.onPaymentCanceled(billId);
            SdkLog.log("[pay] 提交支付取消！" + billId);
        }
        isPaying = false;
        removeCacheRequestId(billId, orderId);
    }

    /**
     * Same pattern for failures; errCode is only logged, and the listener receives just the bill
     * id.
     */
    private void onPayFailure(int billId, String orderId, int errCode) {
        if (builder.paymentResultListener != null) {
            builder.paymentResultListener.onPaymentFail(billId);
            String msg = "[pay] 提交支付失败！" + billId + ", errorCode = " + errCode;
            SdkLog.log(msg);
            Log.e("pay", msg);
        }
        removeCacheRequestId(billId, orderId);
        isPaying = false;
    }

    /**
     * Same pattern for success; the cache entry is dropped, so query will not report this order
     * again.
     */
    private void onPaySuccess(int billId, String orderId) {
        if (builder.paymentResultListener != null) {
            builder.paymentResultListener.onPaymentSuccess(billId);
            SdkLog.log("[pay] 提交支付成功！" + billId);
        }
        removeCacheRequestId(billId, orderId);
        isPaying = false;
    }

    @Override
    public void onStart(Activity activity) {


    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    /**
     * Ends the whole process at once, without the exit confirmation that onQuit goes through.
     */
    public void destroy() {
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public boolean hasEnabled() {
        return _enabled;
    }

    public static void onDestroy() {
    }

    /**
     * Returns the cached interstitial worker for placementId, or creates one on the window's decor
     * view; it returns null if there is no live activity or creation throws. The passed listener
     * is stored before the worker is looked up, so even a null listener replaces the previous one.
     * Nothing is cached on failure, so the next call tries to create the worker again.
     */
    private static IAdWorker getOrCreateFullAd(final String placementId, final AdListener listener) {
        Activity activity = SdkEnv.getActivity();
        IAdWorker fullAd = null;
        if (activity == null|| activity.isFinishing()) {
            return null;
        }
        // The worker is kept, so its events go to the listener of the latest call.
        interstitialListenerMap.put(placementId, listener);
        if (interstitialAdMap.containsKey(placementId)) {
            fullAd = interstitialAdMap.get(placementId);
        } else {
            ViewGroup adContainer = (ViewGroup) activity.getWindow().getDecorView();
            try {
                fullAd = AdWorkerFactory.getAdWorker(activity, adContainer, new MimoAdListener() {
                    @Override
                    public void onAdPresent() {
                        SdkLog.log("onAdPresent");
                    }

                    @Override
                    public void onAdClick() {
                        SdkLog.log("onAdClick");
                        // Listeners are looked up when the event fires rather than captured, which
                        // is what lets a later call redirect this worker's events.
                        AdListener listener = interstitialListenerMap.get(placementId);
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        AdListener listener = interstitialListenerMap.get(placementId);
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                        // Reloads the same worker after it closes, so the placement is ready for
                        // the next showFullAd.
                        IAdWorker fullAd = interstitialAdMap.get(placementId);
                        if (fullAd != null) {
                            try {
                                fullAd.load(placementId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onAdFailed(String message) {
                        SdkLog.log(message);
                        AdListener listener = interstitialListenerMap.get(placementId);
                        if (listener != null) {
                            listener.onAdLoadFails();
                        }
                    }

                    @Override
                    public void onAdLoaded(int i) {
                        AdListener listener = interstitialListenerMap.get(placementId);
                        if (listener != null) {
                            listener.onAdLoadSuccess();
                        }
                    }

                    @Override
                    public void onStimulateSuccess() {

                    }
                }, AdType.AD_INTERSTITIAL);
                // Cached only after creation succeeds.
                interstitialAdMap.put(placementId, fullAd);
            } catch (Exception e) {
                SdkLog.log("Create Full ad failed");
            }
        }
        return fullAd;
    }

    /**
     * Creates at most one banner worker per placement id; a cached worker is returned as it is, so
     * adContainer only matters on the first call. Its listener only logs, so banner events reach
     * no game listener.
     */
    private static IAdWorker getOrCreateBannerAd(ViewGroup adContainer, final String placeId) {
        if (bannerAdWorkerMap.containsKey(placeId)) {
            return bannerAdWorkerMap.get(placeId);
        } else {
            try {
                Activity activity = SdkEnv.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return null;
                }
                IAdWorker bannerAdWorker = AdWorkerFactory.getAdWorker(activity, adContainer, new MimoAdListener() {
                    @Override
                    public void onAdPresent() {
                        AndroidSdk.debugToast("onAdPresent");
                    }

                    @Override
                    public void onAdClick() {
                        Log.e(TAG, "onAdClick");
                    }

                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onAdFailed(String message) {
                    }

                    @Override
                    public void onAdLoaded(int i) {

                    }

                    @Override
                    public void onStimulateSuccess() {

                    }
                }, AdType.AD_BANNER);
                bannerAdWorkerMap.put(placeId, bannerAdWorker);
                return bannerAdWorker;
            } catch (Exception e) {
                SdkLog.log(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns the cached rewarded-video worker for placementId, creating it on first use, or null
     * when there is no live activity or creation fails. Each call sets a new listener wrapping the
     * given AdListener, so events go to the listener of the latest call, including the null
     * listener from the onCreate preload.
     */
    private static IRewardVideoAdWorker getOrCreateVideoAd(final String placementId, final AdListener listener) {
        Activity activity = SdkEnv.getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        IRewardVideoAdWorker rewardVideoAdWorker = null;
        if (videoAdWorkerMap.containsKey(placementId)){
            rewardVideoAdWorker = videoAdWorkerMap.get(placementId);
        } else {
            try {
                rewardVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(activity, placementId, AdType.AD_REWARDED_VIDEO);
                videoAdWorkerMap.put(placementId, rewardVideoAdWorker);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        if (rewardVideoAdWorker == null) {
            return null;
        }
        rewardVideoAdWorker.setListener(new MimoRewardVideoListener() {
            @Override
            public void onAdPresent() {

            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdDismissed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
                // Reloads the same worker after it is dismissed, so the placement has a video
                // ready next time.
                IRewardVideoAdWorker videoAdWorker = videoAdWorkerMap.get(placementId);
                if (videoAdWorker != null) {
                    try {
                        videoAdWorker.load();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdFailed(String message) {
                if (listener != null) {
                    listener.onAdLoadFails();
                }
            }

            @Override
            public void onAdLoaded(int i) {
                if (listener != null) {
                    listener.onAdLoadSuccess();
                }
            }

            @Override
            public void onStimulateSuccess() {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            // The reward callback is driven by video completion and always passes false;
            // onStimulateSuccess does nothing.
            @Override
            public void onVideoComplete() {
                if (listener != null) {
                    listener.onAdReward(false);
                }
            }
        });
        return rewardVideoAdWorker;
    }

    /**
     * Places one shared banner container on the decor view and has the placement's worker load and
     * show into it. position selects the gravity: 1 top-left, 2 bottom-left, 3 top-centre, 5
     * centre, 6 top-right, 7 bottom-right, and any other value, such as 0 or 4, bottom-centre. Any
     * exception, for example from a decor view that is not a FrameLayout or from no current
     * activity, is caught and logged.
     */
    @Override
    public void showBanner(String bannerId, int position) {
        try {
            Activity activity = SdkEnv.getActivity();
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            switch (position) {
                case 3:
                    gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case 1:
                    gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 6:
                    gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case 7:
                    gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 5:
                    gravity = Gravity.CENTER;
                    break;
                default:
                    break;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
            // Reusing the tagged container keeps a single banner view; a later call with a new
            // position only updates its layout and makes it visible again after closeBanner.
            ViewGroup adView = (ViewGroup) decorView.findViewWithTag(VIEWTAG_BANNER_AD);
            if (adView == null) {
                adView = new FrameLayout(activity);
                adView.setTag(VIEWTAG_BANNER_AD);
                decorView.addView(adView, params);
            } else {
                adView.setVisibility(View.VISIBLE);
                adView.setLayoutParams(params);
            }
            // Workers are cached per bannerId, so a worker created earlier keeps the container it
            // was given at that time.
            IAdWorker worker = getOrCreateBannerAd(adView, bannerId);
            if (worker != null) {
                worker.loadAndShow(bannerId);
            }
        } catch ( Exception e) {
            e.printStackTrace();
            SdkLog.log(e.getMessage());
        }
    }

    /**
     * Stores listener for the placement and starts a load. When no worker can be obtained, nothing
     * happens and the listener is not called; an exception from load is reported as onAdLoadFails.
     */
    @Override
    public void loadFullAd(String fullId, AdListener listener) {
        IAdWorker fullAd = getOrCreateFullAd(fullId, listener);
        if (fullAd != null) {
            try {
                fullAd.load(fullId);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onAdLoadFails();
                }
            }
        }
    }

    /**
     * Shows the interstitial if it is ready; otherwise it starts a load and shows nothing, so the
     * game has to call again. Exceptions are only printed, and the listener is not told.
     */
    @Override
    public void showFullAd(String adId, AdListener listener) {
        try {
            IAdWorker fullAd = getOrCreateFullAd(adId, listener);
            if (fullAd.isReady()) {
                fullAd.show();
            } else {
                SdkLog.log("Full ad not ready, ignore...");
                fullAd.load(adId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same approach for rewarded video: show the video when it is ready, otherwise log and start a
     * load; exceptions are only printed.
     */
    @Override
    public void showRewardAd(String adId, AdListener listener) {
        IRewardVideoAdWorker rewardVideo = getOrCreateVideoAd(adId, listener);
        try {
            if (rewardVideo != null && rewardVideo.isReady()) {
                rewardVideo.show();
            } else {
                SdkLog.log("Reward Video not ready, ignore...");
                rewardVideo.load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the banner container with INVISIBLE, so it keeps its place in the layout and its
     * worker stays cached for showBanner to reuse; it requires a current activity.
     */
    public static void closeBanner() {
        ViewGroup decorView = (FrameLayout) SdkEnv.getActivity().getWindow().getDecorView();
        ViewGroup adView = (ViewGroup) decorView.findViewWithTag(VIEWTAG_BANNER_AD);
        if (adView != null) {
            adView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
