/*
 * Maps an integer action code to an AndroidSdk call: 1 shake, 2 vote, 3 rate, 4 leaderboard, 5
 * share. Code 5 shows its result and code 6 only shows a message through AppEnv; other codes do
 * nothing. Params are read by position.
 */
package com.android.client;

import android.content.Context;

import com.android.common.AppEnv;

public class ActionDispatcher {

    public static void dispatch(Context context, int action, String... params) {
        String msg = null;
        switch (action) {
            case 1:
                AndroidSdk.shake();
                break;
            case 2:
                AndroidSdk.vote(params[0], params[1]);
                break;
            case 3:
                AndroidSdk.rate();
                break;
            case 4:
                AndroidSdk.showLeaderboard();
                break;
            case 5: {
                boolean result = AndroidSdk.share(params[0]);
                msg = "share " + params[0] + " " + (result ? "success" : "fails");
                break;
            }
            case 6:
                msg = "share video " + params[0];
                break;
        }
        if (msg != null) {
            AppEnv.showMessage(msg);
        }
    }
}
