/*
 * Loads a page of scores for one leaderboard through RawData. The caller-set id, offset, count and
 * scoreType are passed straight through, and the parsed scores are stored in leaderboardScores.
 * Parsing exceptions and RawData failures both report failure, and the failure reason text is
 * discarded.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.rawdata.OnRawDataListener;
import im.getsocial.sdk.rawdata.RawData;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.LeaderboardScore;

import org.json.JSONObject;

public class GetLeaderboardScores extends Operation {

  public String leaderboardId;
  public int offset;
  public int count;
  public int scoreType;

  public ResourceFactory<LeaderboardScore> leaderboardScores;

  @Override
  public void execute() {
    RawData.getLeaderboardScores(leaderboardId, offset, count, scoreType, new OnRawDataListener() {
      @Override
      public void onSuccess(String rawData) {
        try {
          // Assigned before the success observers are called, so they can read it.
          GetLeaderboardScores.this.leaderboardScores = new ResourceFactory<LeaderboardScore>(LeaderboardScore.class, new JSONObject(rawData));
          GetLeaderboardScores.this.callObserversOnSuccess();
        }
        catch (Exception exc) {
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
