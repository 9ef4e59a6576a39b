/*
 * Forwards each received push-message intent unchanged to the game's handlePushMessage.
 */
package com.solvelix.adventuresmash;

import android.content.Intent;

import com.arellomobile.android.push.BasePushMessageReceiver;

class PushMessageReceiver extends BasePushMessageReceiver {

    /**
     * The game instance that receives every forwarded intent.
     */
    final AndroidGame game;

    PushMessageReceiver(AndroidGame androidGame) {
        super();
        this.game = androidGame;
    }

    @Override  protected void onMessageReceive(Intent intent) {
        this.game.handlePushMessage(intent);
    }
}
