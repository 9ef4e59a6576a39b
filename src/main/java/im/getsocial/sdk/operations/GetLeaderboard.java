/*
 * Fetches one leaderboard by id through RawData and keeps the first parsed Leaderboard. Any
 * exception while parsing, and any RawData failure, ends in the failure observers. The failure
 * reason string is ignored.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.rawdata.OnRawDataListener;
import im.getsocial.sdk.rawdata.RawData;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Leaderboard;

import org.json.JSONObject;

public class GetLeaderboard extends Operation {

  public String leaderboardId;

  public Leaderboard leaderboard;

  @Override
  public void execute() {
    RawData.getLeaderboard(leaderboardId, new OnRawDataListener() {
      @Override
      public void onSuccess(String rawData) {
        try {
          // Only the first entry of the parsed collection is kept, and it is set before the
          // success observers run.
          GetLeaderboard.this.leaderboard = new ResourceFactory<Leaderboard>(Leaderboard.class, new JSONObject(rawData)).get(0);
          GetLeaderboard.this.callObserversOnSuccess();
        }
        catch (Exception e) {
          callObserversOnFailure();
        }
      }

      @Override
      public void onFailure(String reason) {
        callObserversOnFailure();
      }
    });
  }
}
