package im.getsocial.sdk.core.plugins;

import android.content.Context;

/**
 * A service the game registers with the SDK under a provider name.
 */
public abstract class Plugin {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract boolean isAvailableForDevice(Context context);
}
