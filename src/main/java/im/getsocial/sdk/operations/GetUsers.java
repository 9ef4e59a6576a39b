package im.getsocial.sdk.operations;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.core.util.Log;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUsers extends Operation {
    public Set<String> guids;
    /**
     * users is created once per instance and only ever appended to, so running execute twice on
     * one instance adds the same users again.
     */
    public ResourceFactory<Entity> users = new ResourceFactory<>(Entity.class);

    @Override
    public void execute() {
        Cache cache = Cache.getInstance();
        final JSONArray missedEntities = new JSONArray();

        // The cache key is the full API URL for users/<guid>. Any exception while reading or
        // parsing a cached entry, including a missing one, puts that guid in the miss list instead
        // of failing the operation.
        for (String guid: this.guids) {
            try {
                this.users.add(new JSONObject(new String(cache.retrieve(GetSocial.API + "users/" + guid, null))));
            }
            catch (Exception e) {
                missedEntities.put(guid);
            }
        }

        if (missedEntities.length() == 0) {
            this.callObserversOnSuccess();
            return;
        }

        JSONObject batch = new JSONObject();
        try {
            batch.put("pattern", "users/*");
            batch.put("parameters", missedEntities);
        } catch (JSONException e) {
            this.callObserversOnFailure();
            return;
        }

        GetSocialCommunication communication = new GetSocialCommunication("batch");
        // The cache is bypassed here because these guids have just missed it.
        communication.setPreferCache(false);
        communication.setRequestBody(batch.toString());
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    JSONArray list = communication.getResponseBodyAsJSONObject().getJSONArray("data");

                    int length = list.length();

                    for (int i = 0; i < length; i++) {
                        // Each item of the data array is wrapped on its own, and its first
                        // resource is appended, so the response's order is kept after the cached
                        // users.
                        GetUsers.this.users.add(new ResourceFactory<>(Entity.class, list.getJSONObject(i)).get(0));
                    }

                    GetUsers.this.callObserversOnSuccess();

                } catch (JSONException e) {
                    // When parsing fails part way, users still holds the cached entries plus any
                    // batch items that were parsed before the error.
                    Log.e(getClass().getSimpleName(), e, e.getMessage());
                    GetUsers.this.callObserversOnFailure();
                } catch (ParsingException e) {
                    Log.e(getClass().getSimpleName(), e, e.getMessage());
                    GetUsers.this.callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                GetUsers.this.callObserversOnFailure();
            }
        });

        this.communicator.submit(communication);
    }

}
