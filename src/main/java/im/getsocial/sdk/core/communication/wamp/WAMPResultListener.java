/*
 * Callback for WAMP results: onSuccess gets keyword arguments, possibly null, onFailure gets error
 * text, and the constructor flag selects main-thread delivery.
 */
package im.getsocial.sdk.core.communication.wamp;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.listeners.Listener;

public abstract class WAMPResultListener extends Listener {

    public WAMPResultListener(boolean listenOnMainThread) {
        super(listenOnMainThread);
    }

    public abstract void onFailure(String errorMessage);

    public abstract void onSuccess(JsonObject jsonElements);

}
