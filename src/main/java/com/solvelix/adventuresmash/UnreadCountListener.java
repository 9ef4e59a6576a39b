package com.solvelix.adventuresmash;

import im.getsocial.sdk.chat.GetSocialChat;

class UnreadCountListener implements GetSocialChat.OnUnreadRoomsCountChangedListener {
    final GetSocialInitializer capturedThis_0;

    UnreadCountListener(GetSocialInitializer capturedThis) {
        this.capturedThis_0 = capturedThis;
    }

    @Override
    public void onUnreadRoomsCountChanged(int unreadPrivateRoomsCount, int unreadPublicRoomsCount) {
        // Both counts and the flag are written together under the lock, as the notifications
        // count is.
        synchronized (GetSocialBridge.lock) {
            GetSocialBridge.pendingFirst = unreadPrivateRoomsCount;
            GetSocialBridge.pendingSecond = unreadPublicRoomsCount;
            GetSocialBridge.resumeRequested = true;
        }
    }
}
