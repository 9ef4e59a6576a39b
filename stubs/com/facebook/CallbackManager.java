// Stand-in for the Facebook SDK's CallbackManager: it holds the callbacks that logins and dialogs
// registered, and delivers their outcome on the main looper, as the real one does after the
// activity result. A dialog shown by the static show reaches the callback registered last for its
// kind, on whichever instance that was.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static final int LOGIN = 1;
    public static final int GAME_REQUEST = 2;
    public static final int SHARE = 3;

    static final Map<Integer, CallbackManager> lastRegistered = new HashMap<Integer, CallbackManager>();

    final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<Integer, FacebookCallback<?>>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(int kind, FacebookCallback<?> callback) {
        synchronized (lastRegistered) {
            callbacks.put(kind, callback);
            lastRegistered.put(kind, this);
        }
    }

    /**
     * A null result ends in onCancel, a FacebookException in onError, anything else in onSuccess.
     */
    @SuppressWarnings("unchecked")
    public static void deliver(final int kind, final Object result) {
        final FacebookCallback<Object> callback;
        synchronized (lastRegistered) {
            CallbackManager manager = lastRegistered.get(kind);
            callback = manager != null ? (FacebookCallback<Object>) manager.callbacks.get(kind) : null;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    callback.onCancel();
                } else if (result instanceof FacebookException) {
                    callback.onError((FacebookException) result);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
