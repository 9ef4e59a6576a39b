/*
 * Runnable that opens a Facebook share dialog for a link on the activity from
 * BBAndroidGame.getGame(), filling in only the non-empty fields among title, description, link URL
 * and image URL.
 */
package com.solvelix.adventuresmash;

import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

final class ShareLinkTask implements Runnable
{
	@Override
	public void run()
	{
		ShareDialog shareDialog = new ShareDialog(BBAndroidGame.getGame().getActivity());

		// A ShareCallback holding this task is registered before the dialog is shown.
		shareDialog.registerCallback(Constants.requestCode, new ShareCallback(this));
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

		// Empty fields are left unset on the builder; a null field would throw
		// NullPointerException on isEmpty.
		if (!this.title.isEmpty())
		{
			builder.setContentTitle(this.title);
		}

		if (!this.description.isEmpty())
		{
			builder.setContentDescription(this.description);
		}

		if (!this.url.isEmpty())
		{
			builder.setContentUrl(Uri.parse(this.url));
		}

		if (!this.imageUrl.isEmpty())
		{
			builder.setImageUrl(Uri.parse(this.imageUrl));
		}

		shareDialog.show(builder.build());
	}

	ShareLinkTask(String title,String description, String url, String imageUrl)
	{
		this.title = title;

		this.description = description;

		this.url = url;

		this.imageUrl = imageUrl;
	}

	final String title;

	final String description;

	final String url;

	final String imageUrl;
}
