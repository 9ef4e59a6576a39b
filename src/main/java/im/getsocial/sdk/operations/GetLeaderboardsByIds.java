/*
 * Loads the leaderboards for a caller-set collection of ids through RawData and stores the parsed
 * result in leaderboards. Any exception while building the JSON or the resources, or a RawData
 * failure, ends in the failure observers. The reason string is ignored.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.rawdata.OnRawDataListener;
import im.getsocial.sdk.rawdata.RawData;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Leaderboard;

import org.json.JSONObject;

import java.util.Set;

public class GetLeaderboardsByIds extends Operation {

  /**
   * Must be set before execute, since it is handed to RawData as is.
   */
  public Set<String> leaderboardIds;

  public ResourceFactory<Leaderboard> leaderboards;

  @Override
  public void execute() {
    RawData.getLeaderboards(leaderboardIds, new OnRawDataListener() {
      @Override
      public void onSuccess(String rawData) {
        try {
          GetLeaderboardsByIds.this.leaderboards = new ResourceFactory<Leaderboard>(Leaderboard.class, new JSONObject(rawData));
          GetLeaderboardsByIds.this.callObserversOnSuccess();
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
