/*
 * Collects device, OS, network and advertising facts and writes them into request JSON. The
 * getters read Build fields, system services and package features. They return "UNKNOWN" for
 * missing strings and null for Boolean facts that cannot be determined, so Boolean results have
 * three states. Both mergeIntoJSONObject overloads add the same properties; the org.json one
 * builds the Gson version first and copies its keys.
 */
package im.getsocial.sdk.core.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.gms.AdvertisingIdClient;
import im.getsocial.sdk.core.strings.Localisation;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {
    private static String TAG = SystemInfo.class.getName();
    
    private static final String UNKNOWN = "UNKNOWN";

    public static String getManufacturer() {
        // A null Build field is reported as UNKNOWN, as in the other Build getters.
        return (Build.MANUFACTURER == null) ? UNKNOWN : Build.MANUFACTURER;
    }

    public static String getBrand() {
        return (Build.BRAND == null) ? UNKNOWN : Build.BRAND;
    }

    public static String getModel() {
        return (Build.MODEL == null) ? UNKNOWN : Build.MODEL;
    }

    public static String getOperatingSystemName() {
        return "Android";
    }

    public static String getOperatingSystemVersion() {
        return (Build.VERSION.RELEASE == null) ? UNKNOWN : Build.VERSION.RELEASE;
    }

    public static String getOperatingSystemInternalVersion() {
        return (Build.VERSION.INCREMENTAL == null) ? UNKNOWN : Build.VERSION.INCREMENTAL;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getCountry(Context context) {
        // Uses the resources' configured locale, which can differ from the Locale.getDefault used
        // for the device language code.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // UNKNOWN when there is no telephony service or no operator name.
        return (telephonyManager == null || telephonyManager.getNetworkOperatorName() == null) ? UNKNOWN
                : telephonyManager.getNetworkOperatorName();
    }

    public static Boolean hasTelephony(Context context) {
        Boolean hasTelephony = null;

        PackageManager packageManager = context.getPackageManager();

        Class packageManagerClass = packageManager.getClass();

        try {
            // The feature check is called through reflection; any failure leaves the result null
            // rather than false.
            Method hasSystemFeatureMethod = packageManagerClass.getMethod("hasSystemFeature", String.class);
            hasTelephony = (Boolean) hasSystemFeatureMethod.invoke(packageManager,
                    PackageManager.FEATURE_TELEPHONY);
        } catch (Exception ignore) {
        }

        return hasTelephony;
    }

    public static Boolean hasWifiConnection(Context context) {
        // Without ACCESS_NETWORK_STATE the result is null, meaning unknown; otherwise it reports
        // whether Wi-Fi is connected.
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            return wifi.isConnected();
        } else {
            return null;
        }
    }

    public static Boolean hasBluetoothEnabled() {
        try {
            final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // No adapter, or a SecurityException from a missing permission, gives null.
            if (mBluetoothAdapter != null) {
                return mBluetoothAdapter.isEnabled();
            }
        } catch (SecurityException e) {
        }

        return null;
    }

    public static Boolean hasNfc(Context context) {
        Boolean hasNfc = null;
        PackageManager packageManager = context.getPackageManager();
        Class packageManagerClass = packageManager.getClass();

        try {
            Method hasSystemFeatureMethod = packageManagerClass.getMethod("hasSystemFeature", String.class);
            // Same reflective pattern as hasTelephony: null when the call fails.
            hasNfc = (Boolean) hasSystemFeatureMethod.invoke(packageManager, PackageManager.FEATURE_NFC);
        } catch (Exception e) {
        }
        return hasNfc;
    }

    public static String getIdfa() {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo();
        String idfa;
        // Without an advertising ID, a random UUID is generated once and stored under "idfa" in
        // private preferences named after this class. Later calls and launches then return that
        // same value until the app data is cleared.
        if (info == null || info.getId() == null) {
            // Needs GetSocial's application context to be available at this point.
            final SharedPreferences storage = GetSocial.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
            idfa = storage.getString("idfa", null);
            if (idfa == null) {
                idfa = UUID.randomUUID().toString();
                final SharedPreferences.Editor edit = storage.edit();
                edit.putString("idfa", idfa);
                // apply writes to disk asynchronously, but the value is already in memory for the
                // next read.
                edit.apply();
            }
        } else {
            idfa = info.getId();
        }

        return idfa;
    }

    public static void mergeIntoJSONObject(Context context, JsonObject jsonbject) {

        // Adds eleven properties, and addProperty replaces any existing value of the same name;
        // the display metrics are fetched once for each dimension.
        jsonbject.addProperty("device_model", SystemInfo.getModel());
        jsonbject.addProperty("device_language", Localisation.getDeviceLanguageCode());
        jsonbject.addProperty("device_brand", SystemInfo.getBrand());
        jsonbject.addProperty("device_screen_width", SystemInfo.getDisplayMetrics(context).widthPixels);
        jsonbject.addProperty("device_screen_height", SystemInfo.getDisplayMetrics(context).heightPixels);
        jsonbject.addProperty("os_name", SystemInfo.getOperatingSystemName());
        jsonbject.addProperty("os_version", SystemInfo.getOperatingSystemVersion());
        jsonbject.addProperty("os_build_version", SystemInfo.getOperatingSystemInternalVersion());

        jsonbject.addProperty("carrier", SystemInfo.getCarrier(context));
        jsonbject.addProperty("game_package_name", context.getPackageName());
        // May create and persist the fallback ID described in getIdfa.
        jsonbject.addProperty("idfa", SystemInfo.getIdfa());
    }

    /**
     * The same facts for the older SDK's org.json request bodies.
     */
    public static void mergeIntoJSONObject(Context context, JSONObject json) throws JSONException {
        JsonObject facts = new JsonObject();
        mergeIntoJSONObject(context, facts);
        // The Gson object is serialised and reparsed so each value arrives as an org.json type.
        // Same-named keys already in json are overwritten, and JSON errors propagate to the
        // caller.
        JSONObject parsed = new JSONObject(facts.toString());
        for (Iterator<String> keys = parsed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, parsed.get(key));
        }
    }
}
