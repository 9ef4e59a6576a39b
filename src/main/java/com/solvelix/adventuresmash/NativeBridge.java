/*
 * Static helpers that reach the Android activity by casting BaseApp's instance to GameEngine.
 * Random numbers come from one shared generator that reset replaces. Stored strings go to a
 * private preferences file. File checks and deletes go through BaseApp's path resolution.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Random;

/**
 * Device services behind MiscUtils: time, random numbers, stored strings, files, other apps and
 * the network.
 */
class NativeBridge {
   /**
    * Shared by getRange and getIndex; reset swaps in a new unseeded generator.
    */
   static Random random = new Random();

   static Activity activity() {
      return ((GameEngine)BaseApp.getInstance()).activity;
   }

   public static void reset() {
      random = new Random();
   }

   /**
    * Seconds since 1970.
    */
   public static int getFlags() {
      // Milliseconds divided by 1000 and then cast to int.
      return (int)(System.currentTimeMillis() / 1000L);
   }

   /**
    * File extension of the sound effects.
    */
   public static String soundExtension() {
      return ".ogg";
   }

   /**
    * File extension of the music.
    */
   public static String musicExtension() {
      return ".ogg";
   }

   /**
    * URL-encodes the text (UTF-8).
    */
   public static String urlEncodeUtf8(String text) {
      try {
         return URLEncoder.encode(text, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // UTF-8 is always supported, so this fallback only satisfies the checked exception.
         return text;
      }
   }

   /**
    * Decodes URL-encoded text (UTF-8); text that isn't valid stays as it is.
    */
   public static String urlDecodeUtf8(String text) {
      try {
         return URLDecoder.decode(text, "UTF-8");
      } catch (Exception e) {
         return text;
      }
   }

   static SharedPreferences store() {
      // Every read and write opens the same private preferences file, named nativeStore.
      return activity().getSharedPreferences("nativeStore", Context.MODE_PRIVATE);
   }

   public static String getStored(String key) {
      // A key that was never stored reads as an empty string.
      return store().getString(key, "");
   }

   public static void store(String key, String value) {
      // commit writes synchronously, so the value is on disk when this returns.
      store().edit().putString(key, value).commit();
   }

   public static String getDeviceId() {
      String id = Settings.Secure.getString(activity().getContentResolver(), Settings.Secure.ANDROID_ID);
      // A null id from the system becomes an empty string, so callers never get null.
      return id != null ? id : "";
   }

   public static String getPlatform() {
      return "android";
   }

   /**
    * Mode 1 keeps the screen on, 0 lets it sleep.
    */
   public static void setKeepScreenOn(final int mode) {
      final Activity a = activity();
      // Window flags are changed on the UI thread because this may be called from the game thread.
      a.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if(mode != 0) {
               a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
               a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
         }
      });
   }

   /**
    * A random number from min to max, both included.
    */
   public static int getRange(int min, int max) {
      // getRange(3, 5) draws nextInt(3), which is 0 to 2, and adds 3 to give 3 to 5. getRange(5,
      // 5) and getRange(7, 5) both return min.
      return max <= min ? min : min + random.nextInt(max - min + 1);
   }

   /**
    * A random index from minIndex up to, not including, maxIndex.
    */
   public static int getIndex(int minIndex, int maxIndex) {
      // getIndex(0, 4) gives 0 to 3. An empty or reversed range returns minIndex.
      return maxIndex <= minIndex ? minIndex : minIndex + random.nextInt(maxIndex - minIndex);
   }

   public static boolean fileExists(String path) {
      String file = BaseApp.getInstance().resolvePath(path);
      // A path that resolves to an empty string counts as not existing.
      return file.length() != 0 && new File(file).exists();
   }

   public static void logIt(String path) {
      // Deletes the file at the resolved path. An empty resolution does nothing, and the result of
      // delete is not checked.
      String file = BaseApp.getInstance().resolvePath(path);
      if(file.length() != 0) {
         new File(file).delete();
      }
   }

   public static void reportEvent(int eventType, int slot, String key, String value, String extra, String stage) {
      // Writes the event as one info-level line under the log tag Monkey.
      Log.i("Monkey", "event " + eventType + " " + slot + " " + key + "=" + value + " " + extra + " " + stage);
   }

   public static int parseCount(String value) {
      try {
         // Whitespace is trimmed first, so " 42 " gives 42; "4x" or an empty string gives 0.
         return Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {
         return 0;
      }
   }

   public static boolean isReady() {
      // Not ready until a BaseApp instance exists and its started flag is set.
      return BaseApp.getInstance() != null && BaseApp.getInstance().started;
   }

   public static boolean isOnline() {
      ConnectivityManager cm = (ConnectivityManager)activity().getSystemService(Context.CONNECTIVITY_SERVICE);
      // getActiveNetworkInfo returns null when no network is active, which counts as offline.
      NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
      return info != null && info.isConnected();
   }

   /**
    * Whether the app with this package name is installed.
    */
   public static boolean matches(String packageName) {
      try {
         // getPackageInfo throws NameNotFoundException when no app with that package name is
         // installed.
         activity().getPackageManager().getPackageInfo(packageName, 0);
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }

   /**
    * Opens the store page of the app with this package name.
    */
   public static void showMessage(String packageName, int storeId, boolean review, boolean newTask) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
      if(newTask) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      try {
         activity().startActivity(intent);
      } catch (android.content.ActivityNotFoundException e) {
         // If no app handles the market scheme, the same intent is retried with the store's web
         // address.
         intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
         activity().startActivity(intent);
      }
   }

   /**
    * Local date of a time in seconds since 1970: year, month 1-12, day, hour, minute, second,
    * day of week 1-7 (Sunday first).
    */
   public static void fillDateFields(int seconds, int[] fields) {
      Calendar c = Calendar.getInstance();
      // The long literal widens the multiplication, so int seconds cannot overflow when turned
      // into milliseconds.
      c.setTimeInMillis(seconds * 1000L);
      fields[0] = c.get(Calendar.YEAR);
      // Calendar months start at 0, so 1 is added to get 1 to 12.
      fields[1] = c.get(Calendar.MONTH) + 1;
      fields[2] = c.get(Calendar.DAY_OF_MONTH);
      fields[3] = c.get(Calendar.HOUR_OF_DAY);
      fields[4] = c.get(Calendar.MINUTE);
      fields[5] = c.get(Calendar.SECOND);
      fields[6] = c.get(Calendar.DAY_OF_WEEK);
   }
}
