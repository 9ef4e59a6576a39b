/*
 * Authenticates through a Facebook content view shown by the SDK controller, and is always
 * available on any device.
 */
package im.getsocial.sdk.plugins.internal;

import android.content.Context;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.content.AuthenticateWithFacebook;
import im.getsocial.sdk.plugins.AuthPlugin;

public class FacebookAuthPlugin extends AuthPlugin {
    @Override
    public void verifyIdentity(Context context, VerifyIdentityObserver observer, boolean userDidLogout) {
        GetSocial.getController().showContentView(new AuthenticateWithFacebook(context, observer));
    }

    /**
     * Nothing is cleared here; completion is reported right away so clearIdentity's wait can
     * finish.
     */
    @Override
    public void clearIdentity(Context context, ClearIdentityObserver observer) {
        if (observer != null) {
            observer.onComplete();
        }
    }

    @Override
    public boolean isAvailableForDevice(Context context) {
        return true;
    }
}
