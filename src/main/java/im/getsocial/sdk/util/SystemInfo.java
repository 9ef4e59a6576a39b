package im.getsocial.sdk.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts about the device sent with the game authentication, the install tracking and analytics.
 * A Boolean of null means the fact could not be read.
 */
public class SystemInfo {
    public static String getOperatingSystemName() {
        return "Android";
    }

    public static String getOperatingSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static Boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static Boolean hasNfc(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public static Boolean hasWifiConnection(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static Boolean hasBluetoothEnabled() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static void mergeIntoJSONObject(Context context, JSONObject json) throws JSONException {
        DisplayMetrics metrics = getDisplayMetrics(context);
        json.put("os", getOperatingSystemName());
        json.put("os_version", getOperatingSystemVersion());
        json.put("manufacturer", getManufacturer());
        json.put("brand", getBrand());
        json.put("model", getModel());
        json.put("country", getCountry(context));
        json.put("screen_width", metrics.widthPixels);
        json.put("screen_height", metrics.heightPixels);
        json.put("screen_dpi", metrics.densityDpi);
    }
}
