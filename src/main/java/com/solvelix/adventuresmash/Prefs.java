/*
 * Reads a string from the game activity's default SharedPreferences, returning defaultValue when
 * the key is absent.
 */
package com.solvelix.adventuresmash;

import android.preference.PreferenceManager;

/**
 * The app's default shared preferences.
 */
class Prefs {
   public static String getString(String key, String defaultValue) {
      return PreferenceManager.getDefaultSharedPreferences(((GameEngine)BaseApp.getInstance()).activity).getString(key, defaultValue);
   }
}
