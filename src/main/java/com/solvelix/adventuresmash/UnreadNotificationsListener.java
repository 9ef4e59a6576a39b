/*
 * Receives GetSocial unread-notification count changes and, under GetSocialBridge.lock, stores the
 * new count and sets resumeRequested, so both fields are written in one locked step.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.core.GetSocial;

class UnreadNotificationsListener implements GetSocial.OnUnreadNotificationsCountChangedListener {
    final GetSocialInitializer capturedThis_0;

    UnreadNotificationsListener(GetSocialInitializer capturedThis) {
        this.capturedThis_0 = capturedThis;
    }

    @Override
    public void onUnreadNotificationsCountChanged(int count) {
        synchronized (GetSocialBridge.lock) {
            GetSocialBridge.pendingCount = count;
            GetSocialBridge.resumeRequested = true;
        }
    }

}
