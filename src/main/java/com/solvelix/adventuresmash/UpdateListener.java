/*
 * Feeds the update check UpdateChecker's URL, secret and user id, read at each call so later
 * setters take effect; a() answers true.
 */
package com.solvelix.adventuresmash;

class UpdateListener extends net.hockeyapp.android.h {
    final UpdateCheckTask task;

    UpdateListener(UpdateCheckTask updateCheckTask) {
        this.task = updateCheckTask;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public String b() {
        return UpdateChecker.updateUrl;
    }

    @Override
    public String c() {
        return UpdateChecker.secret;
    }

    @Override
    public String d() {
        return UpdateChecker.userId;
    }
}
