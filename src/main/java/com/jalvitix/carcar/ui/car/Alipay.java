/*
 * Builds an Alipay order string from a top-up or a car order's prepay and runs PayTask.pay on a
 * new thread. The parsed PayResult is posted back to the main thread. Every call starts its own
 * thread, and nothing prevents two payments running at once. The listener receives the same order
 * object it was given, so callers can cast it back to its type.
 */
package com.jalvitix.carcar.ui.car;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.webservice.Response.ChargeResponse;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;

import java.util.Locale;

/**
 * Singleton that starts Alipay payments for top-ups and car orders. The SDK call blocks, so it
 * runs on its own thread; the listener is called on the main thread with the order it was given.
 */
public class Alipay {

    /**
     * Created on first use; the synchronized getter keeps two early callers from getting different
     * instances.
     */
    private static Alipay instance;

    public static synchronized Alipay getInstances() {
        if (instance == null) {
            instance = new Alipay();
        }
        return instance;
    }

    private Alipay() {
    }

    public interface PayListener {
        void payDidComplete(Object order, PayResult result);
    }

    public void payCharge(ChargeResponse order, Activity context, PayListener ls) {
        // Same pay id, name and type code (TR top-up) as the WeChat top-up.
        pay(orderInfo(order.getId(), "充值", "TR", order.getAmount()), order, context, ls);
    }

    public void payOrder(QueryOrderResponse order, Activity context, PayListener ls) {
        // The order's prepay is charged, as for WeChat (type code TP car order).
        pay(orderInfo(order.getPrePay().getId(),
                CarPoolType.getEnumByInt(order.getType()).getStrValue(), "TP",
                order.getPrePay().getAmount()), order, context, ls);
    }

    /**
     * Joins quoted key="value" pairs with '&'. Locale.US keeps the decimal point a dot on any
     * device locale, so 12.5 becomes "12.50".
     */
    private static String orderInfo(String payId, String name, String type, double amount) {
        return "out_trade_no=\"" + payId + "\"&subject=\"" + name + "\"&body=\"" + type
                + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", amount) + "\"";
    }

    private void pay(final String orderInfo, final Object order, final Activity context, final PayListener ls) {
        // Bound to the main looper explicitly, so posting works even though the work runs on
        // another thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(context);
                // The raw SDK string is parsed at once, so the listener only ever sees a
                // PayResult.
                final PayResult result = new PayResult(payTask.pay(orderInfo, true));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so the listener can touch views and show
                        // toasts.
                        ls.payDidComplete(order, result);
                    }
                });
            }
        }).start();
    }
}
