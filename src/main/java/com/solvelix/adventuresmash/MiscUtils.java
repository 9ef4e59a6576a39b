/*
 * Gathers static helpers for the game. Many methods simply forward to NativeBridge: storage,
 * device and platform queries, events, messages and date fields. The rest are plain Java: easing
 * curves over a 0..1 progress value, ASCII case and hex conversion, percent encoding and decoding,
 * and number, time, date and ordinal formatting. The hex helpers feed each other: toHex writes
 * character codes that charsToString filters, while parseHex and urlDecode both read digits
 * through hexDigitValue. urlEncode reads the shared static urlSafeChars table, which this class
 * never writes, and the formatters keep no state between calls.
 */
package com.solvelix.adventuresmash;

class MiscUtils {
    // Non-zero entries mark characters that urlEncode copies unchanged
    static int[] urlSafeChars;

    public static void reset() {
        NativeBridge.reset();
    }

    public static int getFlags() {
        return NativeBridge.getFlags();
    }

    public static int millis() {
        return Clock.millis();
    }

    public static String soundExtension() {
        return NativeBridge.soundExtension();
    }

    public static String musicExtension() {
        return NativeBridge.musicExtension();
    }

    public static String urlEncodeUtf8(String key) {
        return NativeBridge.urlEncodeUtf8(key);
    }

    public static String urlDecodeUtf8(String key) {
        return NativeBridge.urlDecodeUtf8(key);
    }

    public static String getStored(String key) {
        return NativeBridge.getStored(key);
    }

    public static String getDeviceId() {
        return NativeBridge.getDeviceId();
    }

    public static String getPlatform() {
        return NativeBridge.getPlatform();
    }

    public static void setKeepScreenOn(int mode) {
        NativeBridge.setKeepScreenOn(mode);
    }

    /**
     * Always false, with no input or state consulted.
     */
    public static boolean isTrial() {
        return false;
    }

    public static int getRange(int min, int max) {
        return NativeBridge.getRange(min, max);
    }

    public static int getIndex(int minIndex, int maxIndex) {
        return NativeBridge.getIndex(minIndex, maxIndex);
    }

    public static String getLocalized(String key) {
        return Localizer.localize(key);
    }

    /**
     * Both this and unwrap hand back the argument unchanged, so null in gives null out.
     */
    public static String identity(String value) {
        return value;
    }

    public static String unwrap(String value) {
        return value;
    }

    public static boolean fileExists(String key) {
        return NativeBridge.fileExists(key);
    }

    public static void reportEvent(int eventType, int slot, String key, String value, String extra,
            String stage) {
        NativeBridge.reportEvent(eventType, slot, key, value, extra, stage);
    }

    /**
     * Mirror of easeInQuad, fast at the start and slow at the end: t = 0.5 gives 1 - 0.25 = 0.75.
     * Inputs outside 0..1 are not clamped.
     */
    public static float easeOutQuad(float t) {
        float f = 1.0f - t;
        return 1.0f - (f * f);
    }

    /**
     * Slow start: t = 0.5 gives 0.25.
     */
    public static float easeInQuad(float t) {
        return t * t;
    }

    /**
     * Piecewise curve that rises to 0.1 by t = 0.2, falls back to 0 by t = 0.4, then climbs
     * linearly to 1 at t = 1. Any t at or below 0 gives 0.
     */
    public static float easeSpike(float t) {
        float f;
        float f2;
        // This linear tail is the only branch that reaches the shared return below: t = 0.7 gives
        // 0.3 / 0.6 = 0.5.
        if (t > 0.4f) {
            f = t - 0.4f;
            f2 = 0.6f;
        } else if (t > 0.2f) {
            float f3 = 1.0f - ((t - 0.2f) / 0.2f);
            return 0.1f * easeOutQuad(f3);
        } else if (t > 0.0f) {
            float f4 = t / 0.2f;
            return 0.1f * easeOutQuad(f4);
        } else {
            return 0.0f;
        }
        return f / f2;
    }

    /**
     * Two quadratic halves that meet at 0.5 when t = 0.5, symmetric about the midpoint: t = 0.25
     * gives 0.125 and t = 0.75 gives 0.875.
     */
    public static float easeInOutQuad(float t) {
        float f = t;
        if (f < 0.5f) {
            float f2 = f * 2.0f;
            return 0.5f * f2 * f2;
        }
        float f3 = (1.0f - t) * 2.0f;
        return 1.0f - ((f3 * f3) * 0.5f);
    }

    /**
     * Quadratic ends reach 0.15 at t = 0.25 and 0.85 at t = 0.75, and a line of slope 1.4 joins
     * them without a jump. For example, t = 0.5 gives 0.25 * 1.4 + 0.15 = 0.5.
     */
    public static float easeInOutSoft(float t) {
        if (t < 0.25f) {
            float f = t * 4.0f;
            return f * f * 0.15f;
        } else if (t > 0.75f) {
            float f2 = (1.0f - t) * 4.0f;
            return 1.0f - ((f2 * f2) * 0.15f);
        } else {
            return ((t - 0.25f) * 1.4f) + 0.15f;
        }
    }

    /**
     * Works on reversed time f2 = 1 - t. The result dips to -0.2 at t = 0.3 (f2 = 0.7), then eases
     * up to 1 at t = 1, and t = 0 gives 0. Example t = 0.65: f2 = 0.35, easeInOutQuad(0.5) = 0.5,
     * f = 0.6, result 0.4.
     */
    public static float easeOutOvershoot(float t) {
        float f;
        float f2 = 1.0f - t;
        if (f2 < 0.7f) {
            f = 1.2f * easeInOutQuad(f2 / 0.7f);
        } else {
            // Over f2 from 0.7 to 1, f falls from 1.2 back to 1, so both branches give 1.2 where
            // they meet.
            f = 1.2f - (easeInOutQuad((f2 - 0.7f) / 0.3f) * 0.2f);
        }
        return 1.0f - f;
    }

    /**
     * Same shape as easeOutOvershoot with a shallower dip, reaching -0.15 at t = 0.4 (f2 = 0.6).
     */
    public static float easeOutOvershootSmall(float t) {
        float f;
        float f2 = 1.0f - t;
        if (f2 < 0.6f) {
            f = 1.15f * easeInOutQuad(f2 / 0.6f);
        } else {
            f = 1.15f - (easeInOutQuad((f2 - 0.6f) / 0.4f) * 0.15f);
        }
        return 1.0f - f;
    }

    public static int parseCount(String value) {
        return NativeBridge.parseCount(value);
    }

    public static boolean isReady() {
        return NativeBridge.isReady();
    }

    public static boolean isOnline() {
        return NativeBridge.isOnline();
    }

    public static boolean matches(String key) {
        return NativeBridge.matches(key);
    }

    /**
     * The bridge's outcome is not passed on; the caller always gets 0.
     */
    public static int logIt(String message) {
        NativeBridge.logIt(message);
        return 0;
    }

    public static void showMessage(String title, int type, boolean bold, boolean al) {
        NativeBridge.showMessage(title, type, bold, al);
    }

    // Keeps only the lowercase hex digits of the given character codes
    public static String charsToString(int[] chars) {
        String result = "";
        int len = StringUtils.arrayLength(chars);
        int i = 0;
        while (i < len) {
            int value = chars[i];
            i++;
            // Every other code, including 0 and uppercase letters, adds nothing, so the result can
            // be shorter than the array.
            switch (value) {
                case 48:
                    result += "0";
                    break;
                case 49:
                    result += "1";
                    break;
                case 50:
                    result += "2";
                    break;
                case 51:
                    result += "3";
                    break;
                case 52:
                    result += "4";
                    break;
                case 53:
                    result += "5";
                    break;
                case 54:
                    result += "6";
                    break;
                case 55:
                    result += "7";
                    break;
                case 56:
                    result += "8";
                    break;
                case 57:
                    result += "9";
                    break;
                case 97:
                    result += "a";
                    break;
                case 98:
                    result += "b";
                    break;
                case 99:
                    result += "c";
                    break;
                case 100:
                    result += "d";
                    break;
                case 101:
                    result += "e";
                    break;
                case 102:
                    result += "f";
                    break;
            }
        }
        return result;
    }

    /**
     * Accepts both letter cases: 'B' (66) gives 66 - 65 + 10 = 11.
     */
    public static int hexDigitValue(int ch) {
        if (ch < 48 || ch > 57) {
            if (ch < 65 || ch > 70) {
                if (ch < 97 || ch > 102) {
                    // Any other code is reported through StringUtils.fail and counts as digit 0.
                    StringUtils.fail("unexpected hex character " + String.valueOf((char) ch) + " (" + String.valueOf(ch) + ")");
                    return 0;
                }
                return (ch - 97) + 10;
            }
            return (ch - 65) + 10;
        }
        return ch - 48;
    }

    /**
     * Accumulates digit by digit, most significant first: "ff" gives 15 * 16 + 15 = 255. An empty
     * string gives 0, and more than eight digits wrap in int arithmetic.
     */
    public static int parseHex(String hex) {
        int result = 0;
        for (int i = 0; i < hex.length(); i++) {
            result = (result * 16) + hexDigitValue(hex.charAt(i));
        }
        return result;
    }

    /**
     * Only ASCII A-Z change, by adding 32 ('A' 65 becomes 'a' 97); every other character passes
     * through.
     */
    public static String toLower(String value) {
        int[] chars = StringUtils.stringToInts(value);
        int len = StringUtils.arrayLength(chars);
        int i = 0;
        while (i < len) {
            int ch = chars[i];
            if (ch >= 65 && ch <= 90) {
                chars[i] = ch + 32;
            }
            i++;
        }
        return StringUtils.intsToString(chars);
    }

    /**
     * Only ASCII a-z change, by subtracting 32; all other characters are kept.
     */
    public static String toUpper(String value) {
        int[] chars = StringUtils.stringToInts(value);
        int len = StringUtils.arrayLength(chars);
        int i = 0;
        while (i < len) {
            int ch = chars[i];
            if (ch >= 97 && ch <= 122) {
                chars[i] = ch - 32;
            }
            i++;
        }
        return StringUtils.intsToString(chars);
    }

    // Formats the low 24 bits as six lowercase hex digits
    public static String toHex(int value) {
        // Only indices 0 to 5 are written, so slot 6 stays 0, and charsToString drops that 0.
        int[] chars = new int[7];
        int shift = 24;
        int value2 = value;
        // Six passes take the lowest nibble first and fill the array from index 5 down to 0, so
        // the most significant digit comes first. A nibble of 10 becomes 58, plus 39 gives 97,
        // 'a'. Example: 255 gives "0000ff".
        while (shift > 0) {
            int digit = (value2 & 15) + 48;
            if (digit > 57) {
                digit += 39;
            }
            shift -= 4;
            chars[shift >> 2] = digit;
            value2 >>= 4;
        }
        return charsToString(chars);
    }

    /**
     * A character is copied only when it falls inside urlSafeChars with a non-zero entry.
     * Otherwise it becomes '+' (a space with plusForSpace set) or a %XX escape with uppercase hex.
     * For example, '/' (47) gives hi 2 and lo 15, which is "%2F".
     */
    public static String urlEncode(String input, boolean plusForSpace) {
        int inputLength = input.length();
        // The table length bounds the lookup: a code at or past it is escaped without indexing the
        // table.
        int i = StringUtils.arrayLength(urlSafeChars);
        int inputLength2 = 0;
        String result = "";
        while (inputLength2 < inputLength) {
            char ch = input.charAt(inputLength2);
            inputLength2++;
            if (ch >= i || urlSafeChars[ch] == 0) {
                if (!plusForSpace || ch != ' ') {
                    // Codes above 255 do not fit in two hex digits, so they are first replaced by
                    // '_' and come out as "%5F".
                    if (ch > 255) {
                        ch = '_';
                    }
                    int hi = ch >> 4;
                    int lo = ch & 15;
                    result = result
                            + "%"
                            + StringUtils.substringRange("0123456789ABCDEF", hi, hi + 1)
                            + StringUtils.substringRange("0123456789ABCDEF", lo, lo + 1);
                } else {
                    result += "+";
                }
            } else {
                result += String.valueOf(ch);
            }
        }
        return result;
    }

    // state 2 expects the high hex digit, state 1 the low one; a '%' in place of the low digit yields "_"
    public static String urlDecode(String input) {
        // "%41" decodes to 4 * 16 + 1 = 65, 'A'. Each escape yields one char of that byte value,
        // so a UTF-8 pair such as "%C3%A9" becomes two chars. '+' is left as is, and an escape cut
        // off at the end of the input adds nothing.
        int inputLength = input.length();
        int inputLength2 = 0;
        int state = 0;
        String result = "";
        int value = 0;
        while (inputLength2 < inputLength) {
            char ch = input.charAt(inputLength2);
            inputLength2++;
            if (state == 2) {
                value = hexDigitValue(ch) * 16;
                state = 1;
            } else if (state == 1) {
                if (ch == '%') {
                    result += "_";
                    state = 2;
                } else {
                    int value2 = value + hexDigitValue(ch);
                    result += String.valueOf((char) value2);
                    state = 0;
                    value = value2;
                }
            } else if (ch == '%') {
                state = 2;
            } else {
                result += String.valueOf(ch);
            }
        }
        return result;
    }

    public static void store(String key, String value) {
        NativeBridge.store(key, value);
    }

    /**
     * For form-style input, run this before urlDecode: a literal '+' then becomes a space, while
     * an escaped "%2B" still decodes to '+'.
     */
    public static String plusToSpace(String value) {
        int length = value.length();
        String result = "";
        for (int i = 0; i < length; i++) {
            char ch = value.charAt(i);
            if (ch == '+') {
                result += " ";
            } else {
                result += String.valueOf(ch);
            }
        }
        return result;
    }

    /**
     * Prepends padChar (targetLength - length) times, so padLeft("7", 3, "0") gives "007". A
     * padChar longer than one character makes the result longer than targetLength.
     */
    public static String padLeft(String value, int targetLength, String padChar) {
        int length = value.length();
        if (length >= targetLength) {
            return value;
        }
        String result = "";
        int count = targetLength - length;
        for (int i = 0; i < count; i++) {
            result += padChar;
        }
        return result + value;
    }

    /**
     * Each pass peels off the low three digits: 1234567 gives ",567", then ",234,567", then
     * "1,234,567". padLeft keeps inner zeros, so 1005 gives "1,005". Values of 999 or less,
     * negatives included, skip the loop.
     */
    public static String formatWithCommas(int value) {
        String suffix = "";
        int value2 = value;
        while (value2 > 999) {
            suffix = "," + padLeft(String.valueOf(value2 % 1000), 3, "0") + suffix;
            value2 /= 1000;
        }
        return String.valueOf(value2) + suffix;
    }

    /**
     * Splits the seconds into minutes, hours and optional days. With includeHours, 3725 gives
     * "01:02:05". Without it, the same input has an hour and returns "59:59".
     */
    public static String formatTime(int totalSeconds, boolean includeHours, boolean is24HourFormat) {
        int days = 0;
        int hours;
        int minutes;
        int seconds = totalSeconds;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
            if (minutes >= 60) {
                hours = minutes / 60;
                minutes -= hours * 60;
                // With is24HourFormat set, hours are never folded into days, so 90000 seconds
                // prints "25:00:00". Without it that input becomes one day and is clamped below.
                if (hours >= 24 && !is24HourFormat) {
                    days = hours / 24;
                    hours -= days * 24;
                }
            } else {
                hours = 0;
            }
        } else {
            hours = 0;
            minutes = 0;
        }
        // Durations that do not fit the chosen format are clamped to its maximum
        if (days > 0 || (!includeHours && hours > 0)) {
            return includeHours ? "23:59:59" : "59:59";
        }
        String time = "";
        if (includeHours) {
            if (hours < 10) {
                time = "0" + String.valueOf(hours) + ":";
            } else {
                time = String.valueOf(hours) + ":";
            }
        }
        if (minutes < 10) {
            time = time + "0" + String.valueOf(minutes) + ":";
        } else {
            time = time + String.valueOf(minutes) + ":";
        }
        if (seconds < 10) {
            return time + "0" + String.valueOf(seconds);
        }
        return time + String.valueOf(seconds);
    }

    /**
     * Builds the time as hour:minute:second, two spaces, then day-month-year with a three-letter
     * month name. fields[1] must be 1 to 12, or the months lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String formatDate(int encoded) {
        int[] fields = toDateFields(encoded);
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
                "Nov", "Dec"};
        String day = StringUtils.substringFrom("0" + String.valueOf(fields[2]), -2);
        String month = months[fields[1] - 1];
        int year = fields[0];
        String hour = StringUtils.substringFrom("0" + String.valueOf(fields[3]), -2);
        String minute = StringUtils.substringFrom("0" + String.valueOf(fields[4]), -2);
        String second = StringUtils.substringFrom("0" + String.valueOf(fields[5]), -2);
        return hour + ":" + minute + ":" + second + "  " + day + "-" + month + "-"
                + String.valueOf(year);
    }

    // Fields: year, month, day, hour, minute, second
    public static int[] toDateFields(int encoded) {
        // A fresh array on each call, passed to NativeBridge.fillDateFields to be written into.
        int[] fields = new int[7];
        NativeBridge.fillDateFields(encoded, fields);
        return fields;
    }

    /**
     * Endings 11 to 13 take "th" (112 gives "112th"); other values follow the last digit, so 101
     * gives "101st" and 22 gives "22nd". With fullText false, only the suffix is returned.
     */
    public static String formatOrdinal(int value, boolean fullText) {
        int tens = value % 100;
        int ones = value % 10;
        if (fullText) {
            if (tens < 11 || tens > 13) {
                if (ones == 1) {
                    return String.valueOf(value) + "st";
                }
                if (ones == 2) {
                    return String.valueOf(value) + "nd";
                }
                if (ones == 3) {
                    return String.valueOf(value) + "rd";
                }
                return String.valueOf(value) + "th";
            }
            return String.valueOf(value) + "th";
        }
        if (tens < 11 || tens > 13) {
            if (ones == 1) {
                return "st";
            }
            if (ones == 2) {
                return "nd";
            }
            if (ones == 3) {
                return "rd";
            }
            return "th";
        }
        return "th";
    }
    
}
