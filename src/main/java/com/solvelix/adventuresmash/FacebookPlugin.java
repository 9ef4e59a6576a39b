/*
 * Builds a game request from the invite subject and text, shows Facebook's game request dialog,
 * and passes the dialog's outcome to GetSocial's observer.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import im.getsocial.sdk.core.plugins.InvitePlugin;

/**
 * Lets GetSocial's smart invite send a Facebook game request to friends who do not play yet. The
 * dialog's outcome is reported to the invite observer.
 */
class FacebookPlugin extends InvitePlugin {

	final Activity activity;
	final CallbackManager callbackManager;

	FacebookPlugin(Activity activity, CallbackManager callbackManager) {
		this.activity = activity;
		this.callbackManager = callbackManager;
		setTitle("Facebook");
	}

	@Override
	public boolean isAvailableForDevice(Context context) {
		// Only the enabled flag decides availability; the context is not consulted.
		return isEnabled();
	}

	@Override
	public void inviteFriends(Context context, String subject, String text, String imageUrl, Bitmap image, final InviteFriendsObserver observer) {
		// The observer hears of the click before the dialog is built or shown.
		observer.onClicked();
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		// Limits the request to friends who do not use the app yet.
		builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
		// A null or empty subject or text leaves that title or message unset on the builder.
		if (subject != null && !subject.isEmpty())
			builder.setTitle(subject);
		if (text != null && !text.isEmpty())
			builder.setMessage(text);
		// Registers the handlers with callbackManager before the dialog is shown. Each outcome
		// goes to the matching observer method, so the observer hears one of completion,
		// cancellation or error.
		new GameRequestDialog(activity).registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// On success the observer gets the request id and the recipients' ids.
				observer.onComplete(result.getRequestId(), result.getRequestRecipients());
			}

			@Override
			public void onCancel() {
				observer.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				observer.onError(error);
			}
		});
		GameRequestDialog.show(activity, builder.build());
	}
}
