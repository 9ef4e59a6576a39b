/*
 * Receives the outcome of a game request dialog through the FacebookCallback interface. It passes
 * that outcome to FacebookSession.setGameArgs as a request id, a recipient array, a status code
 * and a message. Success and cancel pass -1 with an empty message, and an error passes 1 with the
 * exception text.
 */
package com.solvelix.adventuresmash;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

import java.util.List;

class RequestDialogCallback2
implements FacebookCallback<GameRequestDialog.Result>
{
	final Owner owner;

	RequestDialogCallback2(Owner ownerIn)
	{
		this.owner = ownerIn;
	}

	@Override
	public void onSuccess(GameRequestDialog.Result resultIn)
	{
		this.handleResult(resultIn);
	}

	/**
	 * A null result, recipient list or request id is sent as an empty array or empty string
	 * instead.
	 */
	public void handleResult(GameRequestDialog.Result resultIn)
	{
		if (resultIn != null)
		{
			final List<String> toListSet = resultIn.getRequestRecipients();
			String[] toList = null;
			if (toListSet != null)
			{
				toList = toListSet.toArray(new String[0]);
			}
			if (toList == null)
			{
				toList = new String[0];
			}
			final String requestIdIn = resultIn.getRequestId();
			FacebookSession.setGameArgs((requestIdIn == null) ? "" : requestIdIn, toList, -1, "", true);
		}
		else
		{
			FacebookSession.setGameArgs("", new String[0], -1, "", true);
		}
	}

	@Override
	public void onCancel()
	{
		FacebookSession.setGameArgs("", new String[0], -1, "", true);
	}

	@Override
	public void onError(final FacebookException errorIn)
	{
		FacebookSession.setGameArgs("", new String[0], 1, errorIn.toString(), true);
	}
}
