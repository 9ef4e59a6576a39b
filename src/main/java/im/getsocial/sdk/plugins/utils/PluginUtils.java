package im.getsocial.sdk.plugins.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Where an invite was started from, and the package check of app-based plugins.
 */
public class PluginUtils {
    public enum Source {
        Developer, FriendList, Menu, Profile
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
