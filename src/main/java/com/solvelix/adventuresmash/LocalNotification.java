package com.solvelix.adventuresmash;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.be;

/**
 * Turns the extras of a scheduled broadcast into a status-bar notification that opens MonkeyGame
 * when tapped.
 */
public class LocalNotification extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String message = intent.getStringExtra("message");
		String title = intent.getStringExtra("title");
		String sound = intent.getStringExtra("sound");
		String app_id = intent.getStringExtra("appId");
		// A missing id falls back to 0, so all such notifications share one id and each replaces
		// the last.
		int notification_id = intent.getIntExtra("notifId", 0);

		// Missing extras become empty strings so the isEmpty checks below never meet null.
		if (message == null)
			message = "";

		if (title == null)
			title = "";

		if (sound == null)
			sound = "";

		if (app_id == null)
			app_id = "";

		//Get the notification manager from the device
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		//Run the app when the notification is tapped
		Intent notificationIntent = new Intent(context, MonkeyGame.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		//Use a sound from the app's raw resources when an app id is given
		Uri alarmSound = null;

		// Without an app id no sound URI is built; with an id but no sound name, raw/push is used.
		if (!app_id.isEmpty())
		{
			if (!sound.isEmpty())
				alarmSound = Uri.parse("android.resource://" + app_id + "/raw/" + sound);
			else
				alarmSound = Uri.parse("android.resource://" + app_id + "/raw/push");
		}

		//Get a large icon from the package resources
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

		//Build the content of the notification
		be.d_2 notStyle = new be.d_2(context).a(R.drawable.icon).a(largeIcon).a(title).b(message).c(message).a(new be.c_2().a(message)).b(true).a(true);

		notStyle.b(2);

		// With no URI the builder keeps its own default sound.
		if (alarmSound != null)
			notStyle.a(alarmSound);

		notStyle.a(contentIntent);

		Notification notification = notStyle.a();

		//Show the notification with a unique ID
		nm.notify(notification_id, notification);
	}
}
