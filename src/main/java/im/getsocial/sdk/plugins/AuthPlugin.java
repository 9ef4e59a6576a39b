package im.getsocial.sdk.plugins;

import android.content.Context;

/**
 * A plugin that signs the player in with a provider and signs them out of it again.
 */
public abstract class AuthPlugin extends Plugin {
    public interface VerifyIdentityObserver {
        void onComplete();

        void onError(Exception e);
    }

    public interface ClearIdentityObserver {
        void onComplete();
    }

    public abstract void verifyIdentity(Context context, VerifyIdentityObserver observer, boolean userDidLogout);

    public abstract void clearIdentity(Context context, ClearIdentityObserver observer);
}
