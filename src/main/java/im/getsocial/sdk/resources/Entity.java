/*
 * Wraps one entity (a user, game, developer, charity or cause), chosen by which of those keys the
 * JSON carries, together with its basic fields and the viewer's relationship to it. toggleFollow
 * sends a ToggleFollow operation after authentication. Unlike liking, it changes no local state
 * and only reports an error on failure.
 */
package im.getsocial.sdk.resources;

import android.content.Context;

import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.ToggleFollow;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.Internet;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity extends Resource {
	private static final List<String> entityTypes = Arrays.asList("user", "game", "developer", "charity", "cause");
	private String entityType;
	EntityBasic entityBasic;
	RelationshipStatus relationshipStatus;
	private String toString;

	public String getEntityType() {
		return entityType;
	}

	public EntityBasic getEntityBasic() {
		return entityBasic;
	}

	public RelationshipStatus getRelationshipStatus() {
		return relationshipStatus;
	}

	@Override
	protected void parse(JSONObject json) throws ParsingException, JSONException {
		// Kept so toString returns the raw JSON of the last parse. It is null before any parse.
		toString = json.toString();
		// With several matching keys, the first one seen in key iteration order wins. With none,
		// entityType is null and the equals call below throws.
		entityType = findEntityKey(json.keys());

		if (entityType.equals("user")) {
			// A user is built as UserBasic, every other type as EntityBasic.
			entityBasic = new ResourceFactory<UserBasic>(UserBasic.class, json.getJSONObject(entityType)).get(0);
			relationshipStatus = new ResourceFactory<RelationshipStatus>(RelationshipStatus.class, json.getJSONObject("relationshipStatus")).get(0);
		} else if (entityType.equals("developer")) {
			// A developer's fields sit a level deeper under data, and no relationshipStatus is
			// read, so it keeps its previous value.
			entityBasic = new ResourceFactory<EntityBasic>(EntityBasic.class, json.getJSONObject(entityType).getJSONObject("data")).get(0);
		} else {
			entityBasic = new ResourceFactory<EntityBasic>(EntityBasic.class, json.getJSONObject(entityType)).get(0);
			relationshipStatus = new ResourceFactory<RelationshipStatus>(RelationshipStatus.class, json.getJSONObject("relationshipStatus")).get(0);
		}
	}

	@Override
	public String toString() {
		return toString;
	}

	private String findEntityKey(Iterator<?> keySet) {
		while (keySet.hasNext()) {
			String key = (String) keySet.next();

			if (entityTypes.contains(key)) {
				return key;
			}
		}

		return null;
	}

	public void toggleFollow(final Context context) {
		// When offline, nothing is sent and no error is shown.
		if (Internet.isConnected()) {
			Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
				@Override
				public void onAuthenticatedUser() {
					ToggleFollow operation = new ToggleFollow();
					operation.entity = entityBasic.getGuid();
					// A missing relationship status is sent as not followed.
					operation.isFollowed = relationshipStatus != null && relationshipStatus.isFollowing();
					operation.setObserver(new OperationObserver(true) {
						@Override
						protected void onSuccess(OperationBase operation) {
						}

						@Override
						protected void onFailure(OperationBase operation) {
							ErrorManager.error(context, Internet.isConnected() ? ErrorManager.Error.GenericErrorOccurred : ErrorManager.Error.NoInternetConnection);
						}
					});

					OperationHandler.getInstance().sendOperation(operation);
				}
			});
		}
	}
}
