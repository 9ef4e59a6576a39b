package im.getsocial.sdk.operations;

import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.rawdata.OnRawDataListener;
import im.getsocial.sdk.rawdata.RawData;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Leaderboard;

import org.json.JSONObject;

/**
 * Loads a page of leaderboards, chosen by offset and count, through RawData and stores them in
 * leaderboards. Observers get success only after parsing, and any exception or RawData failure
 * goes to failure.
 */
public class GetLeaderboardsByPage extends Operation {
  public int offset;
  /**
   * Neither field has a default here, so unset values send offset 0 and count 0.
   */
  public int count;

  public ResourceFactory<Leaderboard> leaderboards;

  @Override
  public void execute() {
    RawData.getLeaderboards(offset, count, new OnRawDataListener() {
      @Override
      public void onSuccess(String rawData) {
        try {
          GetLeaderboardsByPage.this.leaderboards = new ResourceFactory<Leaderboard>(Leaderboard.class, new JSONObject(rawData));
          GetLeaderboardsByPage.this.callObserversOnSuccess();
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
