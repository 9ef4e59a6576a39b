/*
 * Fetches a single user by guid from users/<guid>, preferring a cached response, and turns the
 * response body into an Entity. The whole response object is given to ResourceFactory and only its
 * first resource is kept in user, which is set before success observers run. JSON errors and
 * parsing errors are both logged and reported as failure, and user keeps its earlier value in that
 * case.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;

public class GetUser extends Operation {

    public String guid;
    public Entity user;

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("users/" + this.guid);
        communication.setPreferCache(true);

        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    // ResourceFactory builds the resource list from the full response object;
                    // get(0) keeps the first entry as the single user.
                    GetUser.this.user = new ResourceFactory<>(Entity.class, communication.getResponseBodyAsJSONObject()).get(0);
                    GetUser.this.callObserversOnSuccess();

                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e, e.getMessage());
                    GetUser.this.callObserversOnFailure();
                } catch (ParsingException e) {
                    Log.e(getClass().getSimpleName(), e, e.getMessage());
                    GetUser.this.callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                GetUser.this.callObserversOnFailure();
            }
        });

        this.communicator.submit(communication);
    }

}
