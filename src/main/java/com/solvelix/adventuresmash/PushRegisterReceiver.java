/*
 * Hands every push registration broadcast it receives to the game object given at construction,
 * which handles the intent.
 */
package com.solvelix.adventuresmash;

import android.content.Context;
import android.content.Intent;

import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

class PushRegisterReceiver extends RegisterBroadcastReceiver
{
    final AndroidGame game;
    
    PushRegisterReceiver(AndroidGame game) {
    	this.game = game;
    }
	
	@Override
	public void onRegisterActionReceive(Context context, Intent intent)
	{
		game.handleRegisterIntent(intent);
	}
}
