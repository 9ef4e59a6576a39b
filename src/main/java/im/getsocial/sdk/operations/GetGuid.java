/*
 * Looks up the GetSocial user guid linked to an account id on an auth provider. The caller sets
 * provider and id, and the request prefers cached data and is submitted to the communicator. A 404
 * in the body means no linked user, and it still counts as success.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGuid extends Operation {

  /**
   * Set on success: the guid_user value, or null when the body reports 404.
   */
  public String guid;

  public String id;
  public String provider;

  public void execute() {
    GetSocialCommunication communication = new GetSocialCommunication("users/authprovider/" + provider + "/" + id);
    communication.setOperation(GetSocialCommunication.Operation.READ);
    communication.setPreferCache(true);

    communication.setObserver(new CommunicationObserver(false) {
      @Override
      protected void onComplete(Communication communication) {
        JSONObject response;
        try {
          response = communication.getResponseBodyAsJSONObject();

          int responseCode = response.getInt("responseCode");
          if (responseCode == 200) {
            GetGuid.this.guid = response.getJSONObject("data").getString("guid_user");
            callObserversOnSuccess();
          }
          else if (responseCode == 404) {
            // A 404 is not treated as an error. Observers get success with a null guid, so callers
            // must null-check it.
            GetGuid.this.guid = null;
            callObserversOnSuccess();
          }
          else {
            // Any other responseCode is a failure, and guid keeps its previous value.
            callObserversOnFailure();
          }
        }
        catch (JSONException exception) {
          callObserversOnFailure();
        }
      }

      @Override
      protected void onFailure(Communication communication) {
        callObserversOnFailure();
      }
    });

    communicator.submit(communication);
  }

}
