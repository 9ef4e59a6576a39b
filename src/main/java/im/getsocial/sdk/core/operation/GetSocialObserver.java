package im.getsocial.sdk.core.operation;

import android.content.Context;

import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.util.Log;

/**
 * Observer for operations started from a screen; by default a failure is logged with the
 * operation's name.
 */
public class GetSocialObserver extends OperationObserver {

    protected final Context context;

    public GetSocialObserver(boolean listenOnMainThread, Context context) {
        super(listenOnMainThread);
        this.context = context;
    }

    @Override
    protected void onSuccess(Operation operation) {
    }

    @Override
    protected void onFailure(Operation operation) {
        Log.w("GetSocialObserver", "%s failed", operation.getClass().getSimpleName());
    }
}
