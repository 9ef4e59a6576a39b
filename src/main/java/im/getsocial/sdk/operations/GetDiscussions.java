/*
 * Fetches a page of activities for one of the game's activity groups and stores them in
 * activities, where observers can read them after success. The constructor fixes the paging
 * anchor, the direction and the group. execute builds a READ request whose URI uses the session's
 * GAME entity, writes a JSON body in one of two paging shapes, and runs it. The response observer
 * parses the body into Activity resources before calling the success observers. A JSON error, a
 * parsing error or a failed request reaches the failure observers instead.
 */
package im.getsocial.sdk.operations;

import android.net.Uri;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Activity;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class GetDiscussions extends Operation {

  /**
   * Page size used by both body shapes: as the upper bound of the limit pair, and as the count
   * after an anchor.
   */
  private static final int COUNT = 15;

  public ResourceFactory<Activity> activities;

  private String anchorID;
  private boolean newer;
  String group;

  public GetDiscussions(String anchorID, boolean newer, String group) {
    this.anchorID = anchorID;
    this.newer = newer;
    // A null, empty or whitespace-only group falls back to "recent". Any other value is
    // URI-encoded so it stays a single path segment, e.g. "my group" becomes "my%20group".
    if (group == null || group.trim().isEmpty()) {
      this.group = "recent";
    }
    else {
      this.group = Uri.encode(group);
    }
  }

  @Override
  public void execute() {
    GetSocialCommunication communication = new GetSocialCommunication() {

      @Override
      public String getUri() {
        return "games/" + session.get(Session.Entity.Type.GAME) + "/activities/" + group;
      }

      @Override
      protected void onMissingSessionRequirements(ArrayList<Session.Entity.Type> missingEntities) {
        GetSocial.getInstance().onInvalidSession();
      }
    };

    communication.setSessionRequirements(new Session.Entity.Type[]{Session.Entity.Type.SESSION, Session.Entity.Type.GAME});

    communication.setOperation(GetSocialCommunication.Operation.READ);

    try {
      JSONObject body = new JSONObject();
      // With no anchor, the body asks for the first page, {"limit":[0,15]}. With an anchor, it
      // asks for 15 items after it (newer) or before it, e.g. {"afterID":"a1","count":15}.
      if (anchorID == null) {
        JSONArray limit = new JSONArray();
        limit.put(0);
        limit.put(COUNT);
        body.put("limit", limit);
      }
      else {
        body.put((newer ? "afterID" : "beforeID"), anchorID);
        body.put("count", COUNT);
      }

      communication.setRequestBody(body.toString());
    }
    catch (JSONException e) {
      // An error while building the body is rethrown unchecked, so execute throws instead of
      // reaching the failure observers.
      throw new RuntimeException(e);
    }

    communication.setObserver(new CommunicationObserver(false) {
      @Override
      protected void onComplete(Communication communication) {
        try {
          // activities is assigned before the success observers run, so they see the new page.
          GetDiscussions.this.activities = new ResourceFactory<Activity>(Activity.class, communication.getResponseBodyAsJSONObject());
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
