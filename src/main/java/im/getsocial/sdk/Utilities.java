/*
 * Static helpers used across the SDK: scaling design units to pixels, text styles and
 * pressed-state backgrounds from the configuration, URL encoding and SHA-1 hex, stream copying
 * that closes the stream, bitmap decoding with fit or crop scaling, Base64 and cache-file export,
 * JSON-to-map conversion and short relative times. Context and Configuration come from the core
 * SDK once it has a context, else from this SDK's singleton, and the UI helpers read the
 * configuration through that same choice.
 */
package im.getsocial.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.TextStyle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helpers shared by the SDK: hashing, streams, bitmaps, text styles and the UI scale.
 */
public class Utilities {
    private static final String ASSETS_PREFIX = "/assets/";

    /**
     * Turns design units into pixels after the Configuration's scale mode.
     */
    public static class Scaler {
        private final float factor;

        /**
         * The factor is fixed at construction, so a Scaler made before the configuration changes
         * keeps the old scale.
         */
        public Scaler(Context context) {
            Configuration configuration = getConfiguration();
            float density = context.getResources().getDisplayMetrics().density;
            switch (configuration.getScaleMode()) {
                // Pixel-perfect uses the configured factor alone, ignoring screen density.
                case GetSocial.SCALE_MODE_PIXEL_PERFECT:
                    factor = configuration.getScaleFactor();
                    break;
                case GetSocial.SCALE_MODE_FIXED_RATIO:
                    // Fixed ratio maps the base design width onto the window: a preferred width of
                    // 1080 over a base of 360 gives factor 3, so scale(10) is 30; without a
                    // preferred width the screen's pixel width is used.
                    int width = configuration.getPreferredWindowWidth() > 0 ? configuration.getPreferredWindowWidth() : context.getResources().getDisplayMetrics().widthPixels;
                    factor = (float) width / configuration.getBaseDesignWidth();
                    break;
                default:
                    // Any other mode multiplies density by the configured factor, e.g. density 2
                    // and factor 1.5 give 3.
                    factor = density * configuration.getScaleFactor();
            }
        }

        public int scale(float value) {
            // Rounds to the nearest pixel, halves upward: 3.5 units at factor 3 give 10.5, so 11.
            return Math.round(value * factor);
        }
    }

    public static void setTextStyle(TextView textView, TextStyle textStyle) {
        if (textStyle != null) {
            textStyle.apply(textView, new Scaler(textView.getContext()).scale(textStyle.size));
        }
    }

    public static void setViewBackground(Resources resources, View view, String normal, String pressed) {
        Configuration configuration = getConfiguration();
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added first, since a StateListDrawable takes the first
        // matching entry and the empty state set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, configuration.getDrawable(pressed));
        drawable.addState(new int[]{}, configuration.getDrawable(normal));
        view.setBackground(drawable);
    }

    public static String urlEncode(String value) {
        try {
            // A null value encodes as an empty string; UTF-8 is always available, so the catch
            // only wraps the checked exception.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255 so each byte gives exactly
                // two hex digits, 40 characters for SHA-1's 20 bytes.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            // Copies in 8 KB chunks until read returns -1; the finally closes the input even when
            // a read throws.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        return out.toByteArray();
    }

    public static void writeStream(OutputStream outputStream, byte[] data) throws IOException {
        try {
            outputStream.write(data);
        } finally {
            outputStream.close();
        }
    }

    public static void writeStream(OutputStream outputStream, String data, int bufferSize) throws IOException {
        // Bytes come from the platform's default charset, not a fixed one.
        byte[] bytes = data.getBytes();
        try {
            // Writes in slices of bufferSize, which must be above zero since the index advances by
            // it: 10 bytes with size 4 go out as 4, 4 and 2.
            for (int i = 0; i < bytes.length; i += bufferSize) {
                outputStream.write(bytes, i, Math.min(bufferSize, bytes.length - i));
            }
        } finally {
            outputStream.close();
        }
    }

    private static Bitmap scaled(Bitmap bitmap, int width, int height, boolean crop) {
        // A null bitmap or a non-positive target size returns the input unscaled.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Crop takes the larger ratio so the image covers the target, fit the smaller so it fits
        // inside: a 200x100 image for 100x100 fits at 0.5 as 100x50, or crops at 1.0.
        float ratio = crop ? Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight())
                : Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is kept at one pixel or more, so a tiny ratio cannot make a zero-sized bitmap.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)), Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        if (crop) {
            // Cuts the centre out: the 200x100 crop case starts at x = (200 - 100) / 2 = 50 and
            // keeps 100x100.
            result = Bitmap.createBitmap(result, (result.getWidth() - Math.min(width, result.getWidth())) / 2, (result.getHeight() - Math.min(height, result.getHeight())) / 2, Math.min(width, result.getWidth()), Math.min(height, result.getHeight()));
        }
        return result;
    }

    public static Bitmap getBitmapFromPath(String path, int width, int height, boolean crop) {
        return scaled(BitmapFactory.decodeFile(path), width, height, crop);
    }

    public static Bitmap getBitmapFromBlob(byte[] data, int width, int height, boolean crop) {
        // A null array gives null; data that does not decode gives a null bitmap, which scaled
        // passes through.
        return data == null ? null : scaled(BitmapFactory.decodeByteArray(data, 0, data.length), width, height, crop);
    }

    public static Bitmap getBitmapFromAsset(String path) {
        // AssetManager takes paths relative to the assets folder, so "/assets/a.png" becomes
        // "a.png".
        String assetPath = path.startsWith(ASSETS_PREFIX) ? path.substring(ASSETS_PREFIX.length()) : path;
        try {
            InputStream inputStream = getApplicationContext().getAssets().open(assetPath);
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset yields null instead of an exception.
            return null;
        }
    }

    public static String encodeBitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // NO_WRAP keeps the Base64 text on one line without line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Uri getUriForBitmap(Context context, Bitmap bitmap) {
        // The file name is the same on every call, so each image overwrites the last; the external
        // cache is preferred when mounted.
        File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "getsocial_image.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    public static Map<String, String> jsonObjectToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives every value as text, so numbers and nested objects become their
            // string forms.
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * "now", "5m", "3h", "2d" or "4w" before now.
     */
    public static String getRelativeTime(long then, long now) {
        // A then after now clamps to zero and reads "now"; integer division truncates, so
        // 7,200,000 ms is 7200 s and gives "2h", and 90 s gives "1m".
        long seconds = Math.max(0, (now - then) / 1000);
        if (seconds < 60) {
            return "now";
        } else if (seconds < 3600) {
            return (seconds / 60) + "m";
        } else if (seconds < 86400) {
            return (seconds / 3600) + "h";
        } else if (seconds < 604800) {
            return (seconds / 86400) + "d";
        }
        // 604800 seconds is seven days, so anything older counts in whole weeks.
        return (seconds / 604800) + "w";
    }

    /**
     * The SDK that the game started: the current one (im.getsocial.sdk.core) once it has a
     * context, else this one. Both read the same UI classes.
     */
    public static Context getApplicationContext() {
        Context context = im.getsocial.sdk.core.GetSocial.getApplicationContext();
        return context != null ? context : GetSocial.getInstance().getApplicationContext();
    }

    public static Configuration getConfiguration() {
        // Uses the same test as getApplicationContext, so the context and configuration always
        // come from the same SDK.
        return im.getsocial.sdk.core.GetSocial.getApplicationContext() != null ? im.getsocial.sdk.core.GetSocial.getConfiguration() : GetSocial.getInstance().getConfiguration();
    }
}
