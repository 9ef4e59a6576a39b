package im.getsocial.sdk.core.operations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.communication.Cache;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.Set;

public class GetUsers extends Operation {
    /**
     * Must be set before execute runs, because it is iterated directly.
     */
    public Set<String> guids;

    /**
     * Holds results from both sources, with cached users ahead of fetched ones.
     */
    public ResourceFactory<InternalUser> users = new ResourceFactory<>(InternalUser.class);

    @Override
    public void execute() {
        Cache cache = Cache.getInstance();

        // Users missing from the cache are fetched afterwards in one batch request
        JsonArray guidsToRequest = new JsonArray();
        for (String id : this.guids) {
            try {
                // The cache key is the API base plus "users/" and the guid. Any exception, such as
                // a missing entry or bytes that are not a JSON object, counts as a cache miss. new
                // String uses the platform default charset.
                JsonObject user = GsonHelper.parse(new String(cache.retrieve(GetSocial.API + "users/" + id, null))).getAsJsonObject();
                this.users.add(user);
            } catch (Exception ignored) {
                guidsToRequest.add(id);
            }
        }

        // When every guid was cached, success is signalled right away from within execute.
        if (guidsToRequest.size() == 0) {
            callObserversOnSuccess();
        } else {
            JsonObject request = new JsonObject();
            request.addProperty("pattern", "users/*");
            request.add("parameters", guidsToRequest);

            GetSocialCommunication communication = new GetSocialCommunication("batch");

            communication.setWAMPRequest(true);
            communication.setPreferCache(false);

            communication.setRequestBody(request.toString());

            communication.setObserver(new CommunicationObserver(false){

                @Override
                protected void onComplete(Communication communication) {
                    try {
                        JsonObject response = communication.getResponseBodyAsJSONObject();
                        JsonArray rawData = response.getAsJsonArray("data");
                        // getAsJsonArray returns null when "data" is absent, and that case is
                        // reported as failure.
                        if (rawData == null) {
                            callObserversOnFailure();
                            return;
                        }
                        int length = rawData.size();

                        for (int i = 0; i < length; i++) {
                            // Each element is wrapped in its own ResourceFactory, and only the
                            // first resource built from it is kept.
                            users.add(new ResourceFactory<>(InternalUser.class, rawData.get(i).getAsJsonObject()).get(0));
                        }

                        // The response code is not checked; any body with a "data" array counts as
                        // success.
                        callObserversOnSuccess();
                    } catch (ParsingException e) {
                        Log.e(getClass().getSimpleName(), e, e.getMessage());
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }
            });

            runOnMain(communication);
        }
    }
}
