/*
 * Asks the server how many friends the current user has on a provider and stores that number in
 * summary. Like the friends list request, it needs GAME and USER in the session and fails at once
 * without them. Success requires a body with responseCode 200 and an integer at
 * data.number_of_friends.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsOnProviderSummary extends Operation {

  public String provider;

  /**
   * Friend count from the last successful response. It is left unchanged on failure.
   */
  public int summary;

  @Override
  public void execute() {
    if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
      GetSocialCommunication communication = new GetSocialCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/users/" +
                                                                            session.get(Session.Entity.Type.USER) + "/friends/" + provider + "/summary");

      communication.setOperation(GetSocialCommunication.Operation.READ);

      communication.setObserver(new CommunicationObserver(false) {
        @Override
        protected void onComplete(Communication communication) {
          JSONObject response;
          try {
            response = communication.getResponseBodyAsJSONObject();

            int responseCode = response.getInt("responseCode");
            // The responseCode field in the body, not transport success alone, decides the
            // outcome. Any other value, such as 404, leaves summary unchanged and reports failure.
            if (responseCode == 200) {
              GetFriendsOnProviderSummary.this.summary = response.getJSONObject("data").getInt("number_of_friends");
              callObserversOnSuccess();
            }
            else {
              callObserversOnFailure();
            }
          }
          catch (JSONException exception) {
            // Also covers a body that lacks responseCode, data or number_of_friends.
            callObserversOnFailure();
          }
        }

        @Override
        protected void onFailure(Communication communication) {
          callObserversOnFailure();
        }
      });

      communicator.execute(communication);
    }
    else {
      callObserversOnFailure();
    }
  }
}
