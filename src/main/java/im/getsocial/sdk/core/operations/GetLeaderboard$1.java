/*
 * Raw-data listener for GetLeaderboard. It parses the JSON string, builds Leaderboard resources
 * from it and keeps the first one as the operation's leaderboard before reporting success. Any
 * exception while parsing or picking the entry is reported as failure.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.rawdata.OnRawDataListener;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Leaderboard;
import im.getsocial.sdk.core.util.GsonHelper;

class GetLeaderboard$1 implements OnRawDataListener {
    final GetLeaderboard operation;

    GetLeaderboard$1(GetLeaderboard operation) {
        this.operation = operation;
    }

    @Override
    public void onSuccess(String json) {
        try {
            JsonObject data = GsonHelper.parse(json).getAsJsonObject();
            ResourceFactory<Leaderboard> leaderboards = new ResourceFactory<>(Leaderboard.class, data);
            // Only element 0 is kept, and any further leaderboards in the payload are dropped.
            this.operation.leaderboard = (Leaderboard) leaderboards.get(0);
            this.operation.callObserversOnSuccess();
        } catch (Exception e) {
            this.operation.callObserversOnFailure();
        }

    }

    @Override
    public void onFailure(String json) {
        // The failure payload is ignored; observers get only a failure signal.
        this.operation.callObserversOnFailure();
    }
}
