package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.listeners.Listener;

/**
 * Told when a resource it watches was updated with new data.
 */
public abstract class ResourceChangedObserver extends Listener {

    public ResourceChangedObserver(boolean listenOnMainThread) {
        super(listenOnMainThread);
    }

    protected abstract void onResourceChanged();

    public void callOnResourceChanged() {
        run(new Runnable() {
            @Override
            public void run() {
                onResourceChanged();
            }
        });
    }
}
