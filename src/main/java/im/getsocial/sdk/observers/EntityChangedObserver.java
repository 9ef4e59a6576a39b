/*
 * Base for observers told when a session entity of a given type changes: the notifier calls
 * callOnEntityChanged with the old and new entity, and subclasses implement onEntityChanged.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.Session;

public abstract class EntityChangedObserver extends Observer {
    protected abstract void onEntityChanged(Session.Entity.Type type, Session.Entity before, Session.Entity after);

    public EntityChangedObserver(boolean usingMainThread) {
        super(usingMainThread);
    }

    public void callOnEntityChanged(final Session.Entity.Type type, final Session.Entity before, final Session.Entity after) {
        run(new Runnable() {
            @Override
            public void run() {
                onEntityChanged(type, before, after);
            }
        });
    }
}
