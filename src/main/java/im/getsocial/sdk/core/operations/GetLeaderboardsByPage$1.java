/*
 * Raw-data listener for GetLeaderboardsByPage. It turns the JSON string into Leaderboard
 * resources, saves the full list on the operation and reports success. If parsing or building
 * throws anything, observers get a failure instead.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.rawdata.OnRawDataListener;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Leaderboard;
import im.getsocial.sdk.core.util.GsonHelper;

class GetLeaderboardsByPage$1 implements OnRawDataListener {
    final GetLeaderboardsByPage operation;

    GetLeaderboardsByPage$1(GetLeaderboardsByPage operation) {
        this.operation = operation;
    }

    @Override
    public void onSuccess(String json) {
        try {
            JsonObject data = GsonHelper.parse(json).getAsJsonObject();
            // The page's leaderboards replace any list the operation held before.
            this.operation.leaderboards = new ResourceFactory<>(Leaderboard.class, data);
            this.operation.callObserversOnSuccess();
        } catch (Exception e) {
            this.operation.callObserversOnFailure();
        }

    }

    @Override
    public void onFailure(String json) {
        // The raw failure string is ignored; only a failure signal reaches observers.
        this.operation.callObserversOnFailure();
    }
}
