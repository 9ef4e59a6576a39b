/*
 * Loads one page of users related to a guid: the users someone follows, their followers, or the
 * users who liked an activity, chosen by list. The READ request carries a limit pair made of
 * offset and a fixed page size of 20. On completion the whole response is wrapped in a
 * ResourceFactory stored in users. The communication is started by calling its own run() instead
 * of being passed to communicator.submit as in the other operations.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserList extends Operation {
    /**
     * Each value selects the endpoint in execute; for LIKERS the guid names an activity, not a
     * user.
     */
    public enum UserListType {
        FOLLOWING,
        FOLLOWERS,
        LIKERS
    }

    public String guid;
    public UserListType list;
    /**
     * offset is the first value of the limit pair, so offset 40 sends the body {"limit":[40,20]}.
     */
    public int offset = 0;
    public ResourceFactory<Entity> users;
    /**
     * uri is rebuilt on every execute from list and guid, so changing either between runs changes
     * the endpoint.
     */
    private String uri;

    @Override
    public void execute() {
        // list must be set before execute: switching on a null enum throws NullPointerException
        // before any request is built.
        switch (list) {
            case FOLLOWING:
                uri = "users/" + guid + "/following/users";
                break;
            case FOLLOWERS:
                uri = "users/" + guid + "/followers/users";
                break;
            case LIKERS:
                uri = "activities/" + guid + "/likes";
                break;
        }
        GetSocialCommunication communication = new GetSocialCommunication(uri);
        communication.setOperation(GetSocialCommunication.Operation.READ);
        try {
            JSONObject json = new JSONObject();

            JSONArray limit = new JSONArray();
            limit.put(offset);
            // The page size is fixed at 20 here, and callers cannot change it.
            limit.put(20);

            json.put("limit", limit);

            communication.setRequestBody(json.toString());
        } catch (JSONException e) {
            // A JSON error is rethrown unchecked out of execute, so observers get neither
            // callback.
            throw new RuntimeException(e);
        }
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    // users is replaced, not appended to, so each completed page overwrites the
                    // previous one.
                    GetUserList.this.users = new ResourceFactory<>(Entity.class, communication.getResponseBodyAsJSONObject());
                    GetUserList.this.callObserversOnSuccess();
                }
                catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e, e.getMessage());
                    callObserversOnFailure();
                }
                catch (ParsingException e) {
                    Log.e(getClass().getSimpleName(), e, e.getMessage());
                    callObserversOnFailure();
                }

            }

            @Override
            protected void onFailure(Communication communication) {
                GetUserList.this.callObserversOnFailure();
            }
        });

        communication.run();
    }
}
