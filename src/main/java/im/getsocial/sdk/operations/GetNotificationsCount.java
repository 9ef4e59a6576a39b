/*
 * Fetches the notification counter from the server without preferring the cache and stores the
 * first parsed NotificationsSummary. The request is a READ to the counter path and is run
 * directly. JSON errors are logged under a fixed tag and reported as failure. Parsing errors and
 * failed requests report failure without a log.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.NotificationsSummary;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;

public class GetNotificationsCount extends Operation {

  public NotificationsSummary notificationsSummary;

  public void execute() {
    // A fixed tag, used only for the JSON error log.
    final String LOG_TAG = "GetNotificationsCount";

    GetSocialCommunication communication = new GetSocialCommunication("notifications/counter");
    communication.setOperation(GetSocialCommunication.Operation.READ);
    communication.setPreferCache(false);

    communication.setObserver(new CommunicationObserver(false) {

      @Override
      protected void onComplete(Communication communication) {
        try {
          // Only the first summary in the parsed response is kept, and it is set before the
          // success observers run.
          GetNotificationsCount.this.notificationsSummary = new ResourceFactory<NotificationsSummary>(
              NotificationsSummary.class, communication.getResponseBodyAsJSONObject())
              .get(0);
          callObserversOnSuccess();
        }
        catch (JSONException e) {
          Log.e(LOG_TAG, e, "Could not parse response as JSON");
          callObserversOnFailure();
        }
        catch (ParsingException e) {
          // Unlike the JSON case above, parsing errors are not logged.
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
