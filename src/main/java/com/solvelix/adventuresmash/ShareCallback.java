/*
 * Passes the share dialog's outcome to FacebookSession as a state code. A failure also records the
 * exception's text through setErrorInfo before setting the same state 3 that a cancel sets.
 */
package com.solvelix.adventuresmash;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.ShareDialog;

/**
 * Ends a share started by FacebookSession.requestShare/publishStory: state 2 when posted, 3 when
 * cancelled or failed.
 */
final class ShareCallback implements FacebookCallback<ShareDialog.Result> {
	final ShareLinkTask owner;

	ShareCallback(ShareLinkTask task) {
		owner = task;
	}

	@Override
	public void onSuccess(ShareDialog.Result result) {
		FacebookSession.setStateCode(2);
	}

	@Override
	public void onCancel() {
		FacebookSession.setStateCode(3);
	}

	@Override
	public void onError(FacebookException error) {
		FacebookSession.setErrorInfo(1, 0, 0, error.toString(), true);
		FacebookSession.setStateCode(3);
	}
}
