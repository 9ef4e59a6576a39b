/*
 * Runnable that brings up the GetSocial SDK for an activity. It stores the SDK instance in the
 * shared static GetSocialBridge.getSocial, initialises it with the application context and app id,
 * and registers listeners for unread notification and chat room counts. It then resumes the SDK
 * and authenticates the game through the older SDK entry point with a string resource key.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;

import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.core.GetSocial;

final class GetSocialInitializer implements Runnable {
    final Activity activity;
    final String appId;

    GetSocialInitializer(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    @Override
    public void run() {
        GetSocialBridge.getSocial = GetSocial.getInstance();
        GetSocialBridge.getSocial.init(activity.getApplicationContext(), appId, new GetSocialInitObserver(this));
        GetSocialBridge.getSocial.setOnUnreadNotificationsCountChangedListener(new UnreadNotificationsListener(this));
        GetSocialChat.getInstance().addOnUnreadRoomsCountChangedListener(new UnreadCountListener(this));
        GetSocialBridge.getSocial.onResume(activity);
        // The older SDK's hub, which the manifest's push and install receivers report to.
        im.getsocial.sdk.GetSocial.getInstance(activity).authenticateGame(activity.getString(R.string.getsocial_key));
    }
}
