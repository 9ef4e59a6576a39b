package im.getsocial.sdk.core.plugins.utils;

/**
 * Where an invite was started: from the game's own call, or from a button in the SDK's screens.
 */
public class PluginUtils {

    public enum Source {
        Developer,
        InviteButton
    }
}
