package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.View;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.content.NotificationAdapter;
import im.getsocial.sdk.UI.notification.NotificationCenter;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetNotifications;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Notification;
import im.getsocial.sdk.strings.Localisation;

/**
 * List of notifications with pull-down to load newer and pull-up at the end to load older. Paging
 * uses the guids of the first and last items as cursors.
 */
public class NotificationList extends ContentView implements RefreshableListView.OnRefreshListener {
    EmptyView emptyView;
    RefreshableListView listView;
    NotificationAdapter adapter;
    /**
     * Guids of items 0 and size-1 in notifications. Null means nothing is loaded, so the next
     * request is sent without a cursor.
     */
    String oldestID = null, newestID = null;
    /**
     * Blocks overlapping requests. It is set before sending and cleared in both callbacks, so a
     * failed request does not stop later loads.
     */
    boolean loading = false;

    int numberOfUnreadNotifications;

    ResourceFactory<Notification> notifications = new ResourceFactory<>(Notification.class);

    public NotificationList(Context context) {
        super(context);
        setTitle(Localisation.getStrings().NotificationTitle);
        emptyView = new EmptyView(getContext());
        addView(emptyView);
        listView = new RefreshableListView(getContext());
        listView.setOnRefreshListener(this);
        listView.setEmptyView(emptyView);
        addView(listView);

        NotificationCenter center = NotificationCenter.getInstance();
        numberOfUnreadNotifications = center.getNumberOfUnreadNotifications();
        // The listener is an inner object that holds this view, so it must be removed in
        // onDestroy.
        center.addOnNumbersChangedListener(onNumbersChangedListener);
        refresh();
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeOnNumbersChangedListener(onNumbersChangedListener);
    }

    public void refresh() {
        // The reset runs as one posted step. Cursors are nulled before loadMore, which reads
        // newestID, so the first page is fetched from the start.
        GetSocial.getController().post(new Runnable() {
            @Override
            public void run() {
                notifications.clear();
                adapter = new NotificationAdapter(getContext(), notifications);
                listView.setAdapter(adapter);
                emptyView.setVisibility(View.INVISIBLE);
                setContentShown(false);
                newestID = null;
                oldestID = null;
                loadMore(true, 20);
            }
        });
    }

    /**
     * With newer, the request passes newestID and results are prepended. Otherwise it passes
     * oldestID and results are appended. A call made while a request is in flight is dropped, not
     * queued.
     */
    public void loadMore(final boolean newer, int limit) {
        if (loading == false) {
            loading = true;
            GetNotifications getNotifications = new GetNotifications((newer ? newestID : oldestID), newer, limit);
            getNotifications.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    if (newer) {
                        notifications.prepend(((GetNotifications) operation).notifications);
                    } else {
                        notifications.append(((GetNotifications) operation).notifications);
                    }

                    adapter.notifyDataSetChanged();

                    if (notifications.size() > 0) {
                        // After a prepend, item 0 is the newest, so newestID moves only on newer
                        // loads or when unset. Example: the first load of 20 items with both
                        // cursors null sets newestID from item 0 and oldestID from item 19.
                        if (newer || newestID == null) {
                            newestID = notifications.get(0).getNotificationBasic().getGuid();
                        }

                        if (!newer || oldestID == null) {
                            oldestID = notifications.get(notifications.size() - 1).getNotificationBasic().getGuid();
                        }
                    }

                    // The placeholder shows only when the whole list is empty. An empty page added
                    // to existing items changes nothing.
                    if (notifications.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setEmptyImage("placeholderActivity");
                        emptyView.setEmptyTitle(Localisation.getStrings().NotificationPlaceholderTitle);
                        emptyView.setEmptyText(Localisation.getStrings().NotificationPlaceholderMessage);
                    }

                    listView.requestComplete();
                    loading = false;
                    setContentShown(true);
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    loading = false;
                    setContentShown(true);
                    listView.requestComplete();

                    // A failure keeps any items already shown and only swaps in the
                    // connection-lost placeholder when the list is empty.
                    if (notifications.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setEmptyImage("placeholderActivity");
                        emptyView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
                        emptyView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
                    }
                }
            });
            OperationHandler.getInstance().sendOperation(getNotifications);
        }
    }

    /**
     * Maps "content shown" to the inverse loading state.
     */
    public void setContentShown(boolean contentShown) {
        if (contentShown) {
            setLoading(false);
        } else {
            setLoading(true);
        }
    }

    @Override
    public void onAutoRefreshComplete(int numberOfItems) {
    }

    @Override
    public void onLoadNewer() {
        loadMore(true, 20);
    }

    @Override
    public void isStart() {
    }

    @Override
    public void onLoadOlder() {
        loadMore(false, 20);
    }

    private NotificationCenter.OnNumbersChangedListener onNumbersChangedListener =
            new NotificationCenter.OnNumbersChangedListener() {
                @Override
                public void onNumbersChanged(int unreadNotifications, int unreadActivityFeed) {
                    // Only a rise in the unread count reloads the list; a drop does not. The count
                    // is stored after the comparison, so the next change is measured against this
                    // value.
                    if (unreadNotifications > numberOfUnreadNotifications) {
                        // Refresh
                        refresh();
                    }
                    numberOfUnreadNotifications = unreadNotifications;
                }
            };
}
