/*
 * Requests activities/ followed by guid and parses the whole body into activity, reporting success
 * only after it is set. A failed request, or a JSON or parsing error, reports failure instead. No
 * session entity is checked, and no session requirement is set. guid must be assigned before
 * execute runs, because it is read only when the path is built.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Activity;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;

/**
 * Loads one activity by its guid.
 */
public class GetActivity extends Operation {
    public String guid;
    public Activity activity;

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("activities/" + guid);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    activity = new ResourceFactory<Activity>(Activity.class, communication.getResponseBodyAsJSONObject()).get(0);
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
        // The observer callbacks fire when the communicator finishes the request, so activity is
        // only valid once success has been reported.
        communicator.submit(communication);
    }
}
