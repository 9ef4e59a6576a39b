package im.getsocial.sdk.core;

import android.app.Activity;

/**
 * Whether the SDK's subsystems are up: set once init() has authenticated.
 */
public class SubsystemHelper {

    public static void preInit(Activity activity) {
        GetSocial.getInstance().onResume(activity);
    }

    public static boolean isInitialized() {
        return GetSocial.getInstance().isInitialized() && GetSocial.getInstance().getCurrentUser() != null;
    }
}
