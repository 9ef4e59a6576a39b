// Stand-in for the Tapjoy SDK's TJSpendCurrencyListener.
package com.tapjoy;

public interface TJSpendCurrencyListener {
    void onSpendCurrencyResponse(String currencyName, int balance);

    void onSpendCurrencyResponseFailure(String errorMessage);
}
