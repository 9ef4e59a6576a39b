// Stand-in for the Tapjoy SDK's Tapjoy: there is no offer wall service, so a connect fails and
// currency requests fail, each told to the listener at once.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
    static final String NOT_CONNECTED = "Tapjoy is not connected";

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        if (listener != null) {
            listener.onConnectFailure();
        }
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        listener.onGetCurrencyBalanceResponseFailure(NOT_CONNECTED);
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        listener.onSpendCurrencyResponseFailure(NOT_CONNECTED);
    }
}
