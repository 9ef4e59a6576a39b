/*
 * Resolves a language code to one of the bundled LanguageStrings sets, and picks per-language text
 * out of JSON-encoded strings. languageStrings and userLanguageCode are static and are filled
 * together by setUserLanguageCode. Both getters call it with the device locale when no strings are
 * loaded yet. A code is matched exactly, then through the fallback table, then by its first two
 * characters, and otherwise becomes English. Each successful change also queues a
 * push-notification settings update and fires USER_LANGUAGE_CHANGED.
 */
package im.getsocial.sdk.core.strings;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.UserPushNotificationsUpdate;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Localisation {

    private static final String TAG = Localisation.class.getSimpleName();

    public static final String DEFAULT_LANGUAGE = "en";

    /**
     * Set only together with languageStrings, and always to a key of languages.
     */
    private static String userLanguageCode;

    private static LanguageStrings languageStrings;

    /**
     * Maps a supported key to other codes that resolve to it, so "zh-TW" resolves to "zh-Hant";
     * every key here is also a key of languages.
     */
    private static Map<String, List<String>> languageCodeFallbacks = new HashMap<>();

    /**
     * Each value is created through its no-argument constructor when its code is chosen.
     */
    private static Map<String, Class<? extends LanguageStrings>> languages = new HashMap<>();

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
        languages.put("is", is.class);
        languages.put("ja", ja.class);
        languages.put("ko", ko.class);
        languages.put("zh-Hans", zhHans.class);
        languages.put("zh-Hant", zhHant.class);
        languages.put("id", id.class);
        languages.put("tl", tl.class);
        languages.put("ms", ms.class);
        languages.put("pt-br", ptbr.class);
        languages.put("vi", vi.class);
        languages.put("pl", pl.class);
        languages.put("uk", uk.class);

        languageCodeFallbacks.put("zh-Hans", Arrays.asList("zh", "zh-CN", "zh-SG"));
        languageCodeFallbacks.put("zh-Hant", Arrays.asList("zh-TW", "zh-HK"));
    }

    public static String getDeviceLanguageCode() {
        // An empty country leaves a trailing dash, such as "en-", which convertLanguageCode later
        // cuts to "en".
        String languageCode = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        Log.d(TAG, "Device language code requested " + languageCode);
        return languageCode;
    }

    public static String getUserLanguageCode() {
        // The check is on languageStrings, so a loaded language is never replaced here; the first
        // call may queue the update and fire the event.
        if (languageStrings == null) {
            setUserLanguageCode(getDeviceLanguageCode());
        }

        return userLanguageCode;
    }

    public static void setUserLanguageCode(String languageCode) {
        // Null or empty input leaves the current language unchanged.
        if (languageCode == null || languageCode.isEmpty()) {
            return;
        }
        final String convertedLanguageCode = convertLanguageCode(languageCode);

        try {
            // The converted code is always a key of languages; if instantiation throws, neither
            // field changes and nothing is sent.
            languageStrings = languages.get(convertedLanguageCode).newInstance();
            userLanguageCode = convertedLanguageCode;
            OperationHandler.getInstance().execute(new UserPushNotificationsUpdate());
            Bus.getInstance().fireEvent(Event.Type.USER_LANGUAGE_CHANGED, userLanguageCode);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(TAG, e, e.getMessage());
        }
    }

    protected static String convertLanguageCode(String languageCode) {
        String converted;
        if (languages.containsKey(languageCode)) {
            Log.d(TAG, "Language code %s found", languageCode);
            converted = languageCode;
        } else {
            // For example "zh-TW" is not a key, but it is listed under "zh-Hant", which is used
            // instead.
            String fallback = findFallbackLanguage(languageCode);
            if (fallback != null) {
                Log.d(TAG, "Language code %s fallback to %s", languageCode, fallback);
                converted = fallback;
            } else {
                // "de-AT" becomes "de" here, while an unsupported base such as "xx-YY" ends at
                // English.
                if (languageCode.length() > 2) {
                    String shortLanguageCode = languageCode.substring(0, 2);
                    if (languages.containsKey(shortLanguageCode)) {
                        Log.d(TAG, "Language code %s converted to %s", languageCode, shortLanguageCode);
                        return shortLanguageCode;
                    }
                }
                // fallback to english
                Log.d(TAG, "Language code %s not found, using default language %s", languageCode, DEFAULT_LANGUAGE);
                converted = DEFAULT_LANGUAGE;
            }
        }
        return converted;
    }

    private static String findFallbackLanguage(String languageCode) {
        // Matching uses equals, so it is case-sensitive: "zh-tw" finds no fallback.
        for (Map.Entry<String, List<String>> fallback : languageCodeFallbacks.entrySet()) {
            List<String> values = fallback.getValue();
            if (values.contains(languageCode)) {
                return fallback.getKey();
            }
        }
        return null;
    }

    public static LanguageStrings getLanguageStrings() {
        if (languageStrings == null) {
            setUserLanguageCode(getDeviceLanguageCode());
        }
        return languageStrings;
    }

    /**
     * Given {"en":"Hi","de":"Hallo"}, user code "de" yields "Hallo" and "fr" yields "Hi"; input
     * that does not parse as a JSON object comes back unchanged.
     */
    public static String getLocalisedString(String localizableString) {
        if (localizableString == null) {
            Log.e(TAG, "Can't localize null string, returning empty string");
            return "";
        }
        try {
            JsonObject json = GsonHelper.parseToJsonObject(localizableString);

            final String userCountrySpecificLanguageCode = getUserLanguageCode();
            if (json.has(userCountrySpecificLanguageCode)) {
                return json.get(userCountrySpecificLanguageCode).getAsString();
            }

            // The base language is the first two characters, "zh" from "zh-Hant".
            final String userLanguageCode = userCountrySpecificLanguageCode.substring(0, 2);
            if (json.has(userLanguageCode)) {
                return json.get(userLanguageCode).getAsString();
            }

            // A missing or non-string English entry returns the whole original input.
            return GsonHelper.asString(json.get(DEFAULT_LANGUAGE), localizableString);
        } catch (IllegalStateException | ParsingException e) {
            return localizableString;
        }
    }
}
