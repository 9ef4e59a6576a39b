/*
 * Posted when updates are enabled; passes the activity and UpdateChecker.appId to ah.a.
 */
package com.solvelix.adventuresmash;

final class ShowUpdateDialogTask implements Runnable {
    ShowUpdateDialogTask() {
    }

    @Override
    public void run() {
        net.hockeyapp.android.ah.a(BBAndroidGame.getGame().getActivity(), UpdateChecker.appId);
    }
}
