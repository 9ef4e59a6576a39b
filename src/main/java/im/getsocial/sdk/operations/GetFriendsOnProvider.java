/*
 * Reads one page of the current user's friends on a provider and exposes them as a ResourceFactory
 * of Friend. Callers set provider, offset and count before calling execute. execute sends the
 * request only when the session holds both GAME and USER entities, and otherwise reports failure
 * at once. The response is parsed into friends before the success observers run.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Friend;

import org.json.JSONException;

public class GetFriendsOnProvider extends Operation {

  public String provider;
  public int offset;
  /**
   * Default page size when the caller does not set one.
   */
  public int count = 16;

  public ResourceFactory<Friend> friends;

  @Override
  public void execute() {
    if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
      GetSocialCommunication communication = new GetSocialCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/users/" +
                                                                            session.get(Session.Entity.Type.USER) + "/friends/" + provider);

      communication.setOperation(GetSocialCommunication.Operation.READ);
      // The body is a limit pair of offset and count, e.g. offset 32 with the default count gives
      // {"limit":[32,16]}.
      communication.setRequestBody(String.format("{\"limit\":[%d,%d]}", offset, count));

      communication.setObserver(new CommunicationObserver(false) {
        @Override
        protected void onComplete(Communication communication) {
          try {
            GetFriendsOnProvider.this.friends = new ResourceFactory<>(Friend.class, communication.getResponseBodyAsJSONObject());
            callObserversOnSuccess();
          }
          catch (ParsingException exc) {
            // Parsing and JSON errors both end in the failure observers, and neither is logged.
            callObserversOnFailure();
          }
          catch (JSONException e) {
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
      // Without GAME and USER, failure is reported synchronously and no request is sent.
      callObserversOnFailure();
    }
  }
}
