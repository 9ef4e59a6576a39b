/*
 * Keeps process-wide language state: a table from two-letter codes to Strings classes, the chosen
 * code, and a lazily created Strings instance. On first use, getStrings and getUserLanguageCode
 * call setUserLanguageCode with the device locale. That method resolves the code, instantiates the
 * class, sends a push-notification update operation and fires USER_LANGUAGE_CHANGED.
 * getLocalisedString reads a JSON translation object.
 */
package im.getsocial.sdk.strings;

import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.UserPushNotificationsUpdate;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Localisation {

    private static final String LOG = Localisation.class.getSimpleName();

    /**
     * Every key is two letters, so longer codes are reduced to their prefix before lookup.
     */
    private static HashMap<String, Class<? extends Strings>> languages = new HashMap<String, Class<? extends Strings>>();

    static {
        languages.put("da", da.class);
        languages.put("de", de.class);
        languages.put("en", en.class);
        languages.put("es", es.class);
        languages.put("fr", fr.class);
        languages.put("it", it.class);
        languages.put("nb", nb.class);
        languages.put("nl", nl.class);
        languages.put("pt", pt.class);
        languages.put("ru", ru.class);
        languages.put("sv", sv.class);
        languages.put("tr", tr.class);
    }

    private static String userLanguageCode;
    private static Strings strings;

    public static String getDeviceLanguageCode() {
        // Joins language and country with a hyphen, for example "de-AT". With no country the
        // result is "de-", which still resolves to "de".
        final String code = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        Log.d(LOG, "Device language code requested " + code);
        return code;
    }

    public static String getUserLanguageCode() {
        // The check is on strings, not userLanguageCode. If instantiation fails, strings stays
        // null and the next call tries again.
        if (strings == null) {
            setUserLanguageCode(getDeviceLanguageCode());
        }
        return userLanguageCode;
    }

    public static void setUserLanguageCode(String languageCode) {
        // A null or empty code is ignored and the current language is kept.
        if (languageCode != null && !languageCode.isEmpty()) {
            if (!languages.containsKey(languageCode)) {
                // An unknown code longer than two letters falls back to its prefix when that
                // prefix is known, so "pt-BR" becomes "pt". Otherwise it falls back to "en", as
                // for "ja-JP" or "xx".
                if (languageCode.length() > 2 && languages.containsKey(languageCode.substring(0, 2))) {
                    Log.d(LOG, "Language code " + languageCode + " converted to " + languageCode.substring(0, 2));
                    languageCode = languageCode.substring(0, 2);
                } else {
                    Log.d(LOG, "Language code " + languageCode + " not found, falling back to en");
                    languageCode = "en";
                }
            } else {
                Log.d(LOG, "Language code " + languageCode + " found");
            }

            try {
                strings = languages.get(languageCode).newInstance();
                // The code is stored only after instantiation succeeds. The operation and the
                // event run on every successful call, even when the language has not changed.
                userLanguageCode = languageCode;
                OperationHandler.getInstance().sendOperation(new UserPushNotificationsUpdate());
                Bus.getInstance().fireEvent(Event.Type.USER_LANGUAGE_CHANGED, userLanguageCode);

            } catch (InstantiationException e) {
                Log.e(LOG, e, e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(LOG, e, e.getMessage());
            }
        }
    }

    public static Strings getStrings() {
        if (strings == null) {
            setUserLanguageCode(getDeviceLanguageCode());
        }
        return strings;
    }


    public static String getLocalisedString(String jsonOfTranslations) {
        if (jsonOfTranslations == null) {
            Log.e(LOG, "Can't localize null string, returning empty string");
            jsonOfTranslations = "";
        }
        else {
            try {
                final JSONObject translations = new JSONObject(jsonOfTranslations);
                final String userLocale = getUserLanguageCode();
                // Example: with user code "pt" and {"pt-BR":"a","en":"b"}, neither "pt" lookup
                // matches, so "b" is returned. Without an "en" key, the whole input JSON is
                // returned.
                if (translations.has(userLocale))
                    return translations.getString(userLocale);
                else {
                    final String shortLocale = userLocale.substring(0, 2);
                    if (translations.has(shortLocale)) {
                        return translations.getString(shortLocale);
                    } else {
                        return translations.optString("en", jsonOfTranslations);
                    }
                }
            }
            catch (JSONException e) {
            }
        }
        // Input that is not JSON, such as "Hello", comes back unchanged, and null input becomes
        // "".
        return jsonOfTranslations; // It is not localized string or an error occurred
    }
}
