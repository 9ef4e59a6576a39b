/*
 * Authenticates the game against the current session by sending an UPDATE to sessions/<guid> with
 * the game id, a signature the session builds from the game key, and device info. On a parsed
 * reply it caches the raw response under the game's for_session URL, records the game guid and key
 * in the session, and then notifies observers of success. With no session, a failed request or an
 * unparsable reply, observers get failure instead.
 */
package im.getsocial.sdk.operations;

import android.content.Context;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.util.Log;
import im.getsocial.sdk.core.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateGame extends Operation {

	private String gameId;
	String gameKey;

	public AuthenticateGame(String gameId, String gameKey) {
		this.gameId = gameId;
		this.gameKey = gameKey;
	}

	@Override
	public void execute() {

		final Context context = GetSocial.getInstance().getApplicationContext();

		// The session guid is part of the request path, so nothing is sent without a session.
		if (session.has(Session.Entity.Type.SESSION)) {

			final GetSocialCommunication communication = new GetSocialCommunication("sessions/" + session.get(Session.Entity.Type.SESSION).getGuid());
			communication.setOperation(GetSocialCommunication.Operation.UPDATE);
			try {
				JSONObject jsonBody = new JSONObject();
				jsonBody.put("entity", "game");
				jsonBody.put("gameId", gameId);
				jsonBody.put("signature", session.signString(gameKey));

				SystemInfo.mergeIntoJSONObject(context, jsonBody);

				communication.setRequestBody(jsonBody.toString());

			} catch (JSONException e) {
				// A JSON error is only logged, and the request is still sent without the body set
				// above.
				Log.e(e, e.getMessage());
			}

			communication.setObserver(new CommunicationObserver(false) {
				@Override
				protected void onComplete(Communication response) {
					try {
						// The guid sits at data.game.data.guid. Any missing level throws
						// JSONException, which becomes a failure.
						String gameGuid = response.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("game").getJSONObject("data").getString("guid");

						String name = GetSocial.API + "games/" + gameGuid + "/for_session";
						Log.e("Auth", "Caching auth response under %s", name);
						// The key is the API base plus games/<guid>/for_session. For example, guid
						// abc gives API + "games/abc/for_session".
						Cache.getInstance().cache(name, null, response.getResponseBody());

						// The session entry is recorded before observers are called, so their
						// success callbacks can already read the game.
						session.put(Session.Entity.Type.GAME, gameGuid, gameKey);

						AuthenticateGame.this.callObserversOnSuccess();
					} catch (JSONException e) {
						Log.e("GetSocial", e, e.getMessage());
						AuthenticateGame.this.callObserversOnFailure();
					}
				}

				@Override
				protected void onFailure(Communication response) {
					AuthenticateGame.this.callObserversOnFailure();
				}
			});

			communication.run();

		} else {
			callObserversOnFailure();
		}

	}
}
