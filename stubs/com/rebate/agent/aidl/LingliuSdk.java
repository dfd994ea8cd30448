// Stand-in for the Lingliu channel SDK (sign-in and payment), which can't be had here and is not
// rebuilt. Every member logs its name and arguments (tag "LingliuSdk"); answers go to the
// SdkCallBack given to callBack(), posted to the main thread as the SDK answers later. It signs in
// a stand-in account and, as billing, answers unpaid unless a test sets paid.
package com.rebate.agent.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rebate.agent.othersdk.ExitCallBack;

import java.util.Arrays;
import java.util.UUID;

public class LingliuSdk {
    /** Whether the SDK has an exit box of its own; only a test sets it. */
    public static boolean exitBox = false;
    /** Whether a payment is answered as paid; only a test sets it. */
    public static boolean paid = false;

    private static LingliuSdk instance;
    private SdkCallBack sdkCallBack;

    public static LingliuSdk getInstance(Context context) {
        log("getInstance", context);
        if (instance == null) {
            instance = new LingliuSdk();
        }
        return instance;
    }

    private static void log(String member, Object... args) {
        Log.i("LingliuSdk", member + " " + Arrays.deepToString(args));
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setDebug(boolean debug) {
        log("setDebug", debug);
    }

    public void callBack(SdkCallBack callBack, String gkid) {
        log("callBack", callBack, gkid);
        sdkCallBack = callBack;
    }

    public void outInitLaunch(Activity activity, boolean option, final CallBackListener listener) {
        log("outInitLaunch", activity, option);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.callback(0, exitBox);
            }
        });
    }

    public void init(String cpid, String gameid, String gkid, String gamename) {
        log("init", cpid, gameid, gkid, gamename);
        answer(new Runnable() {
            @Override
            public void run() {
                sdkCallBack.initback("0");
            }
        });
    }

    public void login(Activity activity, final String customerString, String gkid) {
        log("login", activity, customerString, gkid);
        final String sessionId = UUID.randomUUID().toString();
        answer(new Runnable() {
            @Override
            public void run() {
                sdkCallBack.loginback(sessionId, "10001", "0", customerString);
            }
        });
    }

    public void pay(Activity activity, String productId, String productName, final String amount, final String cpOrderId,
                    final String description, String roleId, String gkid) {
        log("pay", activity, productId, productName, amount, cpOrderId, description, roleId, gkid);
        final String orderId = UUID.randomUUID().toString();
        final String state = paid ? "0" : "1";
        answer(new Runnable() {
            @Override
            public void run() {
                sdkCallBack.payback(orderId, state, cpOrderId, amount, description, "");
            }
        });
    }

    public void outQuitCallBack(Activity activity, final ExitCallBack exitCallBack) {
        log("outQuitCallBack", activity);
        answer(new Runnable() {
            @Override
            public void run() {
                exitCallBack.callback(true);
            }
        });
    }

    public void outInGame(String userinfo) {
        log("outInGame", userinfo);
    }

    public void outOnCreate(Activity activity) {
        log("outOnCreate", activity);
    }

    public void outOnStart(Activity activity) {
        log("outOnStart", activity);
    }

    public void outRestart(Activity activity) {
        log("outRestart", activity);
    }

    public void outOnResume(Activity activity) {
        log("outOnResume", activity);
    }

    public void outOnPause(Activity activity) {
        log("outOnPause", activity);
    }

    public void outOnStop(Activity activity) {
        log("outOnStop", activity);
    }

    public void outDestroy(Activity activity) {
        log("outDestroy", activity);
    }

    public void outNewIntent(Activity activity, Intent intent) {
        log("outNewIntent", activity, intent);
    }

    public void outActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("outActivityResult", activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", activity, requestCode, permissions, grantResults);
    }

    public void outQuit(Activity activity) {
        log("outQuit", activity);
    }
}
