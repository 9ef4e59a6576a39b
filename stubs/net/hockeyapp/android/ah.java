// Stand-in for HockeyApp's update dialog (the renamed class ah the game calls): with no newer
// build known there is nothing to show.
package net.hockeyapp.android;

import android.app.Activity;

public class ah {
    public static void a(Activity activity, String appId) {
    }
}
