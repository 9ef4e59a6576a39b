/*
 * Base for observers told that some resource changed; callOnResourceChanged runs the argument-less
 * onResourceChanged through the inherited run method.
 */
package im.getsocial.sdk.observers;

public abstract class ResourceChangedObserver extends Observer {
    protected abstract void onResourceChanged();

    public ResourceChangedObserver(boolean usingMainThread) {
        super(usingMainThread);
    }

    public void callOnResourceChanged() {
        run(new Runnable() {
            @Override
            public void run() {
                onResourceChanged();
            }
        });
    }
}
