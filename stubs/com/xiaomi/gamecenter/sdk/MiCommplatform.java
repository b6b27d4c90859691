/* Stand-in for the Xiaomi game center service (not served here): only the members this library calls. */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

/**
 * Login signs in a guest account, payment answers unpaid and exit answers "exit confirmed". Like
 * the service, which answers after its own dialog, these answer later on the main looper.
 */
public class MiCommplatform {
    private static final int PAY_FAILED = -18003;
    private static final int EXIT_CONFIRMED = 10001;

    static MiCommplatform instance;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private MiAccountInfo account;

    /**
     * Starts a new session: nobody is signed in.
     */
    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        instance = new MiCommplatform();
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    /**
     * Null until a login succeeded.
     */
    public MiAccountInfo getMiAccountInfo() {
        return account;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                account = new MiAccountInfo(System.currentTimeMillis(), "Guest");
                listener.finishLoginProcess(0, account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(PAY_FAILED);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(EXIT_CONFIRMED);
            }
        });
    }
}
