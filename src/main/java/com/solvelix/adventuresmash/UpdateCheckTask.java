/*
 * UI-thread runnable calling b_2.a with the activity, UpdateChecker.appId and a new
 * UpdateListener.
 */
package com.solvelix.adventuresmash;

final class UpdateCheckTask implements Runnable {
    UpdateCheckTask() {
    }

    @Override
    public void run() {
        net.hockeyapp.android.b_2.a(BBAndroidGame.getGame().getActivity(), UpdateChecker.appId, new UpdateListener(this));
    }
}
