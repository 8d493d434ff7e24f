// Stands in for the payment SDK behind 001_platform's TYPayPlatformInterface: no real billing.
package com.pelrotra.platform.standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelrotra.platform.callback.IQueryCallback;
import com.pelrotra.platform.callback.IUnsubscribeCallback;
import com.pelrotra.platform.callback.TYPayCallback;
import com.pelrotra.platform.callback.TYPaySDKCallBack;
import com.pelrotra.platform.callback.TYPaySDKInitListener;
import com.pelrotra.platform.data.GamePropsInfo;
import com.pelrotra.platform.internal.TYPayPlatformInterface;

import standin.server.StandInServer;

import java.util.HashMap;

/**
 * Payment SDK that takes no money: every payment answers PAY_FAILED (not paid) through the
 * callback, on the main thread, and every query answers that nothing was paid. Only a test's own
 * answerPaidForTest(true) makes payments answer PAY_SUCCESS; the stand-in backend
 * (standin.server) is then told the order is paid.
 */
public class TYPayStandIn implements TYPayPlatformInterface {

    /** statusCode of TYPayCallback.onResult: paid. */
    public static final int PAY_SUCCESS = 0;
    /** statusCode of TYPayCallback.onResult: not paid. */
    public static final int PAY_FAILED = 1;

    private static TYPayStandIn instance;
    private static boolean answerPaid;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    public static synchronized TYPayStandIn getInstance() {
        if (instance == null) {
            instance = new TYPayStandIn();
        }
        return instance;
    }

    /** For tests only: true makes invokePay and monthlyPay answer PAY_SUCCESS. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** There is only one environment: nothing to switch. */
    @Override
    public void setEnv(String env) {
    }

    @Override
    public void init(Context context, String appKey, String appSecret, TYPaySDKInitListener tyPaySDKInitListener) {
        initialized = true;
        tyPaySDKInitListener.onCompleted(true);
    }

    /** Shows no payment view (returns null) and answers through callBack. */
    @Override
    public View invokePay(Context context, GamePropsInfo gameProps, TYPayCallback callBack) {
        answer(gameProps, callBack);
        return null;
    }

    @Override
    public View monthlyPay(Context context, GamePropsInfo gameProps, TYPayCallback callBack) {
        answer(gameProps, callBack);
        return null;
    }

    @Override
    public void invokePreQuery(Context context, String appId, String cpOrderId, IQueryCallback callBack) {
        callBack.onQueryResult(appId, false, null, "no subscription");
    }

    @Override
    public void monthlyUnsubscribe(Context context, String month, String productId, IUnsubscribeCallback callBack) {
        callBack.unSubscribeResult(PAY_FAILED, "no subscription");
    }

    @Override
    public void queryThirdPay(Context context, String orderId, int payType, TYPaySDKCallBack listener) {
        answerQuery(orderId, listener);
    }

    @Override
    public void invokeQueryOrderStatus(Context context, String orderId, TYPaySDKCallBack listener) {
        answerQuery(orderId, listener);
    }

    private void answer(final GamePropsInfo gameProps, final TYPayCallback callBack) {
        final int status = initialized && answerPaid ? PAY_SUCCESS : PAY_FAILED;
        if (status == PAY_SUCCESS) {
            // As a payment service would, the backend hears of the payment before the app does.
            StandInServer.notifyPaid(gameProps.orderId);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(status, gameProps.orderId, gameProps.price, 0, null);
            }
        });
    }

    private void answerQuery(String orderId, TYPaySDKCallBack listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(TYPaySDKCallBack.ORDER_ID, orderId);
        params.put(TYPaySDKCallBack.ORDER_STATUS, PAY_FAILED);
        listener.onResponse(PAY_FAILED, params);
    }
}
