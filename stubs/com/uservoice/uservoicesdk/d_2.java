// Stand-in for UserVoice's entry point (the renamed class d_2 the game calls): it keeps the config,
// and there is no feedback service, so the portal and the contact form open nothing.
package com.uservoice.uservoicesdk;

import android.app.Activity;

public class d_2 {
    static a_2 config;

    public static void a(a_2 newConfig, Activity activity) {
        config = newConfig;
    }

    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }
}
