/*
 * Fetches the user's notifications with a GetNotifications operation when the view is built, and
 * lists one line per notification. When there are none or the fetch fails, the empty text shows.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;

import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetNotifications;
import im.getsocial.sdk.core.resources.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notifications inbox, newest first.
 */
public class Notifications extends EntityListView {

    public Notifications(Context context) {
        super(context, "No notifications yet");
        load();
    }

    @Override
    void load() {
        final GetNotifications operation = new GetNotifications(null, false, 20);
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(Operation op) {
                List<String> lines = new ArrayList<>();
                for (Notification notification : operation.notifications) {
                    if (notification != null) {
                        // With an origin, the line starts with its display name, as "<name>: "
                        // followed by the type; without one, it starts with the type itself.
                        String origin = notification.getOrigin() == null ? "" : notification.getOrigin().getDisplayName() + ": ";
                        // Unread notifications end in " *", so an unread one with no origin reads
                        // as its type followed by " *".
                        lines.add(origin + notification.getType() + (notification.isRead() ? "" : " *"));
                    }
                }
                showLines(lines);
            }

            @Override
            protected void onFailure(Operation op) {
                // An empty list ends the loading state, so the empty text appears.
                showLines(new ArrayList<String>());
            }
        });
        OperationHandler.getInstance().execute(operation);
    }
}
