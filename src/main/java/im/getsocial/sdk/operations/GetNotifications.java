/*
 * Reads a page of the user's notifications and stores them in notifications. The constructor sets
 * the anchor, the direction and the page size. execute builds a READ request to the notifications
 * path with cache reads turned off, writes a JSON body in one of two shapes, and runs it. The
 * response is parsed into Notification resources before the success observers run. JSON errors,
 * parsing errors and request failures each reach the failure observers, and the first two are
 * logged.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Notification;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotifications extends Operation {

  public ResourceFactory<Notification> notifications;

  private String anchorID;
  private int count;
  private boolean newer;

  public GetNotifications(String anchorID, boolean newer, int count) {
    this.anchorID = anchorID;
    this.newer = newer;
    this.count = count;
  }

  @Override
  public void execute() {
    GetSocialCommunication communication = new GetSocialCommunication("notifications");
    communication.setOperation(GetSocialCommunication.Operation.READ);
    // Unlike GetDiscussions, this request switches cache reads off.
    communication.setUseCacheRead(false);

    try {
      JSONObject body = new JSONObject();
      // Without an anchor, the body asks for the first count items, e.g. count 20 gives
      // {"limit":[0,20]}. With an anchor, it asks for count items after it (newer true) or before
      // it, e.g. {"beforeID":"n9","count":20}.
      if (anchorID == null) {
        JSONArray limit = new JSONArray();
        limit.put(0);
        limit.put(count);
        body.put("limit", limit);
      }
      else {
        body.put((newer ? "afterID" : "beforeID"), anchorID);
        body.put("count", count);
      }

      communication.setRequestBody(body.toString());
    }
    catch (JSONException e) {
      // An error while building the body is rethrown unchecked rather than reported to the
      // observers.
      throw new RuntimeException(e);
    }

    communication.setObserver(new CommunicationObserver(false) {
      @Override
      protected void onComplete(Communication communication) {
        try {
          // Assigned before the success observers run, so they see the new page.
          GetNotifications.this.notifications = new ResourceFactory<Notification>(Notification.class, communication.getResponseBodyAsJSONObject());
          callObserversOnSuccess();
        }
        catch (JSONException exception) {
          Log.e(this.getClass().getSimpleName(), exception, exception.getMessage());
          callObserversOnFailure();
        }
        catch (ParsingException exception) {
          Log.e(this.getClass().getSimpleName(), exception, exception.getMessage());
          callObserversOnFailure();
        }
      }

      @Override
      protected void onFailure(Communication communication) {
        callObserversOnFailure();
      }
    });

    communication.run();

  }
}
