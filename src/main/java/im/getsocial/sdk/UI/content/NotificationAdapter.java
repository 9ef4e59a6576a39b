/*
 * Binds a list of notifications to reusable row views, choosing text and icon from the
 * notification type and a background colour from its read state. Tapping an unread row marks it
 * read at once, updates the unread counter, and sends a ToggleRead operation whose failure handler
 * reverses the local change. The tap then opens the follower's profile for "follow" notifications
 * or an Activity view for the subject of any other type.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.notification.NotificationCenter;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.ToggleRead;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Notification;
import im.getsocial.sdk.resources.NotificationBasic;
import im.getsocial.sdk.resources.UserForLists;
import im.getsocial.sdk.strings.Localisation;

public class NotificationAdapter extends BaseAdapter {
    /**
     * The icons are read from the GetSocial configuration when the class first loads, so that
     * configuration must be ready before this class is used.
     */
    private final static Bitmap commentIcon = GetSocial.getInstance().getConfiguration().getBitmap("notificationIconComment");
    private final static Bitmap likeIcon = GetSocial.getInstance().getConfiguration().getBitmap("notificationIconLike");
    private final static Bitmap followIcon = GetSocial.getInstance().getConfiguration().getBitmap("notificationIconFollow");

    private Configuration configuration;

    /**
     * Both getCount and getView read this shared factory, so it must not change size between a
     * count and the row lookups that follow.
     */
    private ResourceFactory<Notification> notifications;
    Context context;

    public NotificationAdapter(Context context, ResourceFactory<Notification> notifications) {
        configuration = GetSocial.getInstance().getConfiguration();
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Notification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        im.getsocial.sdk.UI.components.Notification notification;
        if (convertView == null) {
            notification = new im.getsocial.sdk.UI.components.Notification(context);
        } else {
            notification = (im.getsocial.sdk.UI.components.Notification) convertView;
        }
        final Notification item = notifications.get(position);
        final NotificationBasic notificationBasic = item.getNotificationBasic();

        final String type = notificationBasic.getType();
        UserForLists user = item.getOrigin();
        String userName = user.getUser().getDisplayName();

        // Types other than these four clear the text and icon a recycled row may already have.
        if (type.contentEquals("comment")) {
            notification.setText(Localisation.getStrings().NotificationCommentedOnActivity, userName);
            notification.setIcon(commentIcon);
        } else if (type.contentEquals("like")) {
            notification.setText(Localisation.getStrings().NotificationLikedActivity, userName);
            notification.setIcon(likeIcon);
        } else if (type.contentEquals("like_comment")) {
            notification.setText(Localisation.getStrings().NotificationLikedComment, userName);
            notification.setIcon(likeIcon);
        } else if (type.contentEquals("follow")) {
            notification.setText(Localisation.getStrings().NotificationFollowUser, userName);
            notification.setIcon(followIcon);
        } else {
            notification.setText("", userName);
            notification.setIcon(null);
        }

        notification.setAvatar(user);

        // Created dates are in seconds and are multiplied by 1000L to give milliseconds as a long,
        // e.g. 90 becomes 90000, before being compared with the current time.
        notification.setTime(Utilities.getRelativeTime(notificationBasic.getCreated_date() * 1000L, System.currentTimeMillis()));
        notification.setBackgroundColor(item.getNotificationBasic().isRead() ? configuration.getColor("listItemRead") : configuration.getColor("listItemUnread"));
        // A new listener is set on every bind so a recycled row acts on its current item, not the
        // one it showed before.
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!notificationBasic.isRead()) {
                    // Optimistic update: the counter and status change before the server replies.
                    // For an unread row this gives -1 and status "1".
                    NotificationCenter.getInstance().changeNumberOfUnreadNotifications(!notificationBasic.isRead() ? -1 : 1);
                    notificationBasic.setStatus(!notificationBasic.isRead() ? "1" : "0");
                    notifyDataSetChanged();

                    ToggleRead toggleRead = new ToggleRead();
                    toggleRead.id = notificationBasic.getGuid();
                    // The status sent is the one just set locally.
                    toggleRead.status = notificationBasic.getStatus();
                    toggleRead.setObserver(new OperationObserver(true) {
                        @Override
                        protected void onSuccess(OperationBase operation) {

                        }

                        @Override
                        protected void onFailure(OperationBase operation) {
                            // Once the earlier setStatus has made the row read, these same
                            // expressions run the other way: +1 to the counter and status back to
                            // "0".
                            NotificationCenter.getInstance().changeNumberOfUnreadNotifications(!notificationBasic.isRead() ? -1 : 1);
                            notificationBasic.setStatus(!notificationBasic.isRead() ? "1" : "0");
                            notifyDataSetChanged();
                        }
                    });

                    OperationHandler.getInstance().sendOperation(toggleRead);
                }

                // "follow" subjects are only used when they are UserForLists; every other type's
                // subject is cast to an Activity resource.
                if (type.contentEquals("follow")) {
                    if (item.getSubject() instanceof UserForLists) {
                        GetSocial.getInstance().onUserAvatarClickIntent(((UserForLists) item.getSubject()).getUser().getGuid());
                    }
                } else {
                    Activity activity = new Activity(context, ((im.getsocial.sdk.resources.Activity) item.getSubject()), false);
                    GetSocial.getController().showContentView(activity);
                }
            }
        });
        return notification;
    }
}
