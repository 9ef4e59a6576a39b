package im.getsocial.sdk.core.communication.wamp;

import im.getsocial.sdk.core.listeners.Listener;

/**
 * Outcome of one GSWAMPClient.connect(): the session is authenticated, or it failed.
 */
public abstract class WAMPConnectionListener extends Listener {

    public WAMPConnectionListener(boolean listenOnMainThread) {
        super(listenOnMainThread);
    }

    public abstract void onSuccess();

    public abstract void onFailure(String errorMessage);
}
