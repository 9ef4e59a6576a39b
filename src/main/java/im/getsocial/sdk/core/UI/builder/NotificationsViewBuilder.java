/*
 * Builds the notifications screen: a Notifications view titled with the builder's title, or
 * "Notifications" when none was set, handed straight to the listener.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.Context;

import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.Notifications;

/**
 * Builds the notifications inbox.
 */
public class NotificationsViewBuilder extends ViewBuilder {

    /**
     * Instances come only from construct() or subclasses.
     */
    protected NotificationsViewBuilder() {
    }

    public static NotificationsViewBuilder construct() {
        return new NotificationsViewBuilder();
    }

    /**
     * Overridden only to return this subtype, so chained calls keep NotificationsViewBuilder's
     * methods.
     */
    @Override
    public NotificationsViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    protected void getContentView(Context context, OnContentViewListener onContentViewListener) {
        Notifications notifications = new Notifications(context);
        notifications.setTitle(getTitle() != null ? getTitle() : "Notifications");
        onContentViewListener.onContentView(notifications);
    }
}
