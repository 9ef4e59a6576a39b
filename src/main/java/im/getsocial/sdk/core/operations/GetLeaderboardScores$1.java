/*
 * Raw-data listener for GetLeaderboardScores. It parses the JSON string and stores every score as
 * LeaderboardScore resources on the operation, then notifies observers. Any exception thrown while
 * parsing or building the resources turns into a failure callback instead.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.rawdata.OnRawDataListener;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.LeaderboardScore;
import im.getsocial.sdk.core.util.GsonHelper;

class GetLeaderboardScores$1 implements OnRawDataListener {
    final GetLeaderboardScores operation;

    GetLeaderboardScores$1(GetLeaderboardScores operation) {
        this.operation = operation;
    }

    @Override
    public void onSuccess(String json) {
        try {
            JsonObject data = GsonHelper.parse(json).getAsJsonObject();
            // The whole parsed object goes to ResourceFactory, which builds the score list from
            // it.
            this.operation.leaderboardScores = new ResourceFactory<>(LeaderboardScore.class, data);
            this.operation.callObserversOnSuccess();
        } catch (Exception e) {
            this.operation.callObserversOnFailure();
        }

    }

    @Override
    public void onFailure(String json) {
        // The raw failure text is discarded and observers hear only that the request failed.
        this.operation.callObserversOnFailure();
    }
}
