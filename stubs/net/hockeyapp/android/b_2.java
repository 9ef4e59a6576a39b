// Stand-in for HockeyApp's update manager (the renamed class b_2 the game calls): there is no
// update server, so a check finds no newer build and shows nothing.
package net.hockeyapp.android;

import android.app.Activity;

public class b_2 {
    public static void a(Activity activity, String appId, h listener) {
    }
}
