/*
 * Requests users/ followed by the session user's guid. It parses the whole response body, not a
 * data member, into user and then reports success. With no user in the session it fails without
 * sending a request. The request needs both SESSION and USER entities. A JSON or parsing error is
 * logged and reported as failure. In that case user is not reassigned and keeps its earlier value.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;

/**
 * Loads the session's user.
 */
public class CheckUserInfo extends Operation {
    public Entity user;

    @Override
    public void execute() {
        if (!session.has(Session.Entity.Type.USER)) {
            callObserversOnFailure();
            return;
        }
        GetSocialCommunication communication = new GetSocialCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid());
        communication.setSessionRequirements(new Session.Entity.Type[]{Session.Entity.Type.SESSION, Session.Entity.Type.USER});
        // There is no refresh flag here, unlike CheckGameInfo, so every call asks for the cached
        // answer when one exists.
        communication.setPreferCache(true);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    // Success follows only after user has been assigned.
                    user = new ResourceFactory<Entity>(Entity.class, communication.getResponseBodyAsJSONObject()).get(0);
                    callObserversOnSuccess();
                } catch (JSONException e) {
                    Log.e(e, e.getMessage());
                    callObserversOnFailure();
                } catch (ParsingException e) {
                    Log.e(e, e.getMessage());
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
