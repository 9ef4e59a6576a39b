// Stand-in for the Tapjoy SDK's TJGetCurrencyBalanceListener.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String errorMessage);
}
