/*
 * A ListView that shows one activity as a header view and its comments as adapter rows. Comments
 * sit in a ResourceFactory, oldest first, and are fetched in pages by GetDiscussions through
 * OperationHandler. Older pages are prepended and newer ones appended, and a loading flag lets
 * only one request run at a time. A bus observer for LOAD_MORE_COMMENTS asks for an older page; it
 * is registered in the constructor and removed when the view leaves its window. After each page
 * the header's more-comments bar is shown or hidden from the activity's comment total.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.observers.EventObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetDiscussions;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Activity;

/**
 * The comments screen's list: the activity itself first, then its comments, oldest on top. Older
 * comments come in pages through the activity's "more comments" bar; newer ones after a post.
 */
public class CommentList extends ListView {
    private final ContentView contentView;
    private final Activity activity;
    /**
     * Oldest at index 0, newest last; the adapter shows them in this order.
     */
    private final ResourceFactory<Activity> comments = new ResourceFactory<Activity>(Activity.class);
    private final im.getsocial.sdk.UI.components.Activity header;
    private final BaseAdapter adapter;
    /**
     * True while a request is in flight; calls to loadMore during that time are dropped, not
     * queued.
     */
    private boolean loading;

    private final EventObserver loadMoreObserver = new EventObserver(true) {
        @Override
        public void onReceive(Event.Type type, Object object) {
            // The bus event always asks for older comments with no scrolling.
            loadMore(false, false);
        }
    };

    public CommentList(Context context, ContentView contentView, Activity activity, boolean keyboardOpened) {
        super(context);
        this.contentView = contentView;
        this.activity = activity;
        // A cache color hint of 0 (transparent) keeps the list from painting a solid color while
        // scrolling.
        setCacheColorHint(0);
        setDivider(null);

        header = new im.getsocial.sdk.UI.components.Activity(context, contentView);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        header.setResource(activity);
        header.setCommentsViewBehaviour(true, true);
        header.setMaxLinesLimit(false);
        header.disableClick();
        // The header is added before setAdapter, so ListView position 0 is the activity and
        // comment i is at position i + 1.
        addHeaderView(header);

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return comments.size();
            }

            @Override
            public Object getItem(int position) {
                return comments.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused when they are Activity components; any other
                // convertView is replaced.
                im.getsocial.sdk.UI.components.Activity row = convertView instanceof im.getsocial.sdk.UI.components.Activity
                        ? (im.getsocial.sdk.UI.components.Activity) convertView
                        : new im.getsocial.sdk.UI.components.Activity(getContext(), CommentList.this.contentView);
                row.setResource(comments.get(position));
                row.setCommentsViewBehaviour(true, false);
                row.disableClick();
                return row;
            }
        };
        setAdapter(adapter);

        // Paired with removeObserver in onDetachedFromWindow; without it the bus would keep
        // calling this list.
        Bus.getInstance().addObserverFor(Event.Type.LOAD_MORE_COMMENTS, loadMoreObserver);
        // The first load runs at once and scrolls to the end when the keyboard was opened.
        loadMore(false, keyboardOpened);
    }

    /**
     * Loads the next page: newer comments after the last shown one, or older ones before the
     * first. scrollToEnd then shows the list's end.
     */
    public void loadMore(final boolean newer, final boolean scrollToEnd) {
        if (loading) {
            return;
        }
        loading = true;
        // The anchor is the newest shown comment for newer pages and the oldest for older pages;
        // it is null when nothing is loaded yet.
        String anchor = comments.size() == 0 ? null : comments.get(newer ? comments.size() - 1 : 0).getActivityBasic().getGuid();
        // The flag passed is true for newer pages and also for the first page, where the anchor is
        // null.
        final GetDiscussions getDiscussions = new GetDiscussions(anchor, newer || anchor == null, activity.getActivityBasic().getGuid());
        getDiscussions.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                loading = false;
                ResourceFactory<Activity> page = getDiscussions.activities;
                // The page is reversed before merging to match the list's oldest-first order.
                page.reverse();
                // A first page is appended whichever way was asked, since an empty list has no top
                // or bottom to choose.
                if (newer || comments.size() == 0) {
                    comments.append(page);
                } else {
                    comments.prepend(page);
                }
                Integer total = activity.getCommentsSummary() == null ? null : activity.getCommentsSummary().getNumberOfComments();
                // Shown while the activity's total is above the loaded count: total 25 with 10
                // loaded shows the bar, 10 of 10 hides it. A missing summary hides it.
                header.showMoreCommentsBar(total != null && total > comments.size());
                adapter.notifyDataSetChanged();
                if (scrollToEnd) {
                    // getCount excludes the header, so with 10 comments position 10 is the last
                    // comment row.
                    setSelection(adapter.getCount());
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // On failure only the flag is cleared; the list stays as it was and a later call
                // can retry.
                loading = false;
            }
        });
        OperationHandler.getInstance().sendOperation(getDiscussions);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bus.getInstance().removeObserver(loadMoreObserver);
    }
}
