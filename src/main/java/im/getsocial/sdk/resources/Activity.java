/*
 * Holds one feed activity built from nested envelopes, each turned into a shared Resource through
 * ResourceFactory, and lets the user like or unlike it. toggleLike sends a ToggleLike operation
 * after authentication and flips the local like state and count at once, flipping them back if the
 * operation fails.
 */
package im.getsocial.sdk.resources;

import android.content.Context;

import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.ToggleLike;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.Internet;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity extends Resource {
	ActivityBasic activityBasic;
	private Resource owner;
	private CommentsSummary commentsSummary;
	private LikesSummary likesSummary;
	LikeStatus likeStatus;

	public ActivityBasic getActivityBasic() {
		return activityBasic;
	}

	public Resource getOwner() {
		return owner;
	}

	public CommentsSummary getCommentsSummary() {
		return commentsSummary;
	}

	public LikesSummary getLikesSummary() {
		return likesSummary;
	}

	public LikeStatus getLikeStatus() {
		return likeStatus;
	}

	@Override
	protected void parse(JSONObject json) throws ParsingException, JSONException {
		activityBasic = new ResourceFactory<ActivityBasic>(ActivityBasic.class, json.getJSONObject("activity")).get(0);

		JSONObject ownerJson = json.getJSONObject("relations").getJSONObject("data").getJSONObject("owner");

		// The owner is a user when a user key is present, otherwise a game. Either one sits a
		// level deeper under its own data member.
		if (ownerJson.has("user")) {
			owner = new ResourceFactory<UserBasicForLists>(UserBasicForLists.class, ownerJson.getJSONObject("user").getJSONObject("data").getJSONObject("user")).get(0);
		} else {
			owner = new ResourceFactory<EntityBasic>(EntityBasic.class, ownerJson.getJSONObject("game").getJSONObject("data").getJSONObject("game")).get(0);
		}

		// commentsCount is optional, so commentsSummary can stay null. likesCount and likeStatus
		// are required, and getJSONObject throws when either is absent.
		if (json.has("commentsCount")) {
			commentsSummary = new ResourceFactory<CommentsSummary>(CommentsSummary.class, json.getJSONObject("commentsCount")).get(0);
		}

		likesSummary = new ResourceFactory<LikesSummary>(LikesSummary.class, json.getJSONObject("likesCount")).get(0);
		likeStatus = new ResourceFactory<LikeStatus>(LikeStatus.class, json.getJSONObject("likeStatus")).get(0);
	}

	public void toggleLike(final Context context) {
		// When offline, nothing is sent and no error is shown.
		if (Internet.isConnected()) {
			Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
				@Override
				public void onAuthenticatedUser() {
					ToggleLike operation = new ToggleLike();
					operation.id = activityBasic.getGuid();
					// This captures the state before the local flip below, so the request carries
					// the old value.
					operation.liked = likeStatus.isLiked();
					operation.setObserver(new OperationObserver(true) {
						@Override
						protected void onSuccess(OperationBase operation) {
						}

						@Override
						protected void onFailure(OperationBase operation) {
							// revert the optimistic local toggle
							toggleLikeLocaly();
							ErrorManager.error(context, Internet.isConnected() ? ErrorManager.Error.GenericErrorOccurred : ErrorManager.Error.NoInternetConnection);
						}
					});

					OperationHandler.getInstance().sendOperation(operation);
					// Example: an unliked activity with 10 likes becomes liked with 11 right after
					// sending. onFailure then flips it back to unliked with 10.
					toggleLikeLocaly();
				}
			});
		}
	}

	/**
	 * The count is adjusted from the current liked value before that value is flipped. Reversing
	 * these steps would move the count the wrong way. setLiked notifies the LikeStatus observers.
	 */
	final void toggleLikeLocaly() {
		if (likeStatus.isLiked()) {
			likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() - 1);
		} else {
			likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() + 1);
		}

		likeStatus.setLiked(!likeStatus.isLiked());
	}
}
