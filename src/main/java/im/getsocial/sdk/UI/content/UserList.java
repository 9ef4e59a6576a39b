/*
 * Shows the users of one list kind (likers, following or followers) for a guid, loaded through
 * GetUserList operations into the shared users collection that the adapter displays. setGuid and
 * setListType each store their value and call refresh, which reloads from scratch once both are
 * set. Pulling past the end of the list fetches the next page at an offset equal to the current
 * count and appends it. A tap opens the tapped user through GetSocial unless a selection listener
 * is set; in that case it toggles the user in the selected set, and the save button hands that set
 * to the listener and goes back.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.LoadingIndicator;
import im.getsocial.sdk.UI.components.OverscrollingListView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operations.GetUserList;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.strings.Localisation;

public class UserList extends ContentView {

    /**
     * Backing collection read by the adapter: refresh clears it and fills it, paging appends to
     * it, and its size is the paging offset.
     */
    ResourceFactory<Entity> users = new ResourceFactory<>(Entity.class);
    UserAdapter userAdapter;
    /**
     * Stays null until setUnselectableUsers is called; null means every user can be toggled.
     */
    ResourceFactory<Entity> disabled;
    /**
     * Created anew by each setOnUsersSelectedListener call, so any earlier selection is dropped
     * when the listener is replaced.
     */
    ResourceFactory<Entity> selected;
    private GetUserList.UserListType listType;
    private OverscrollingListView userListView;
    OnUsersSelectedListener onUsersSelectedListener;
    private TextView select;
    private String guid;

    public UserList(Context context) {
        super(context);
        final Utilities.Scaler scaler = new Utilities.Scaler(context);
        userAdapter = new UserAdapter(context, users);

        // Height 0 with weight 1 makes the list take the remaining vertical space, leaving room
        // for the save button added after it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0
        );
        params.weight = 1;

        // The footer OverscrollView is built with before false, so its texts offer loading more
        // rather than refreshing.
        userListView = new OverscrollingListView(context, null, new OverscrollView(context, false));
        userListView.setLayoutParams(params);
        userListView.setCacheColorHint(0);
        userListView.setDividerHeight(0);
        userListView.setAdapter(userAdapter);
        addStaticView(userListView);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With no listener a tap opens the user by guid; otherwise it is selection mode,
                // where selected has already been created by setOnUsersSelectedListener.
                if (onUsersSelectedListener == null) {
                    Entity user = (Entity) adapterView.getAdapter().getItem(position);
                    GetSocial.getInstance().onUserAvatarClickIntent(user.getEntityBasic().getGuid());
                } else {
                    Entity user = users.get(position);
                    // Disabled users are skipped but the adapter is still notified, so the tap
                    // causes no state change for them.
                    if (disabled == null || !disabled.has(user)) {
                        if (selected.has(user)) {
                            selected.remove(user);
                        } else {
                            selected.add(user);
                        }
                    }
                    userAdapter.notifyDataSetChanged();
                }
            }
        });

        // The save button is a fixed 48 units high, scaled for the screen density.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, scaler.scale(48)
        );

        select = new TextView(context);
        Utilities.setTextStyle(select, GetSocial.getInstance().getConfiguration().getTextStyle("callToAction"));
        select.setLayoutParams(params1);
        select.setText(Localisation.getStrings().SaveButton);
        select.setGravity(Gravity.CENTER);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the selected collection as held by this view, then navigates back with
                // previous().
                onUsersSelectedListener.onUsersSelected(selected);
                previous();
            }
        });
    }

    @Override
    protected String getNameForAnalytics() {
        // List types other than the three handled here fall back to the base class name.
        switch (listType) {
            case LIKERS:
                return "likelist";
            case FOLLOWING:
                return "followinglist";
            case FOLLOWERS:
                return "followerlist";
        }
        return super.getNameForAnalytics();
    }

    public void setGuid(String guid) {
        this.guid = guid;
        // refresh does nothing until listType is also set, so setGuid and setListType may be
        // called in either order.
        refresh();
    }

    public void setEnableToggleFollow(boolean enableToggleFollow) {
        userAdapter.setEnableToggleFollow(enableToggleFollow);
    }

    public void setListType(GetUserList.UserListType listType, boolean displayNavigation) {
        this.listType = listType;
        // The title is set only when navigation is shown; any other list type leaves the title as
        // it was.
        if (displayNavigation) {
            switch (listType) {
                case LIKERS:
                    setTitle(Localisation.getStrings().LikesTitle);
                    break;
                case FOLLOWING:
                    setTitle(Localisation.getStrings().Following);
                    break;
                case FOLLOWERS:
                    setTitle(Localisation.getStrings().Followers);
                    break;
            }
        }
        refresh();
    }

    public void setOnUsersSelectedListener(OnUsersSelectedListener onUsersSelectedListener) {
        this.onUsersSelectedListener = onUsersSelectedListener;
        this.selected = new ResourceFactory<>(Entity.class);
        userAdapter.setSelected(selected);
        userAdapter.notifyDataSetChanged();
        // Adds the save button beneath the list, so it only appears once a selection listener is
        // set.
        addStaticView(select);
    }

    public void setUnselectableUsers(ResourceFactory<Entity> unselectableUsers) {
        this.disabled = unselectableUsers;
        userAdapter.setDisabled(disabled);
        userAdapter.notifyDataSetChanged();
    }

    private void refresh() {
        // Both values feed the operation, so nothing is requested until both are known.
        if (guid == null || listType == null) {
            return;
        }

        // The old rows are cleared and the adapter told before the request, so stale users are not
        // shown while loading.
        setLoading(true);
        users.clear();
        userAdapter.notifyDataSetChanged();

        GetUserList operation = new GetUserList();
        operation.list = listType;
        operation.guid = guid;
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // users was cleared just before sending, so prepending the result fills it with
                // the first page.
                users.prepend(((GetUserList) operation).users);
                userAdapter.notifyDataSetChanged();
                setLoading(false);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // On failure only the loading state ends, leaving the list empty.
                setLoading(false);
            }
        });

        operationHandler.sendOperation(operation);
    }

    public interface OnUsersSelectedListener {
        void onUsersSelected(ResourceFactory<Entity> users);
    }

    class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener {
        private boolean before;
        private TextView textView;
        LoadingIndicator progressBar;

        /**
         * Threshold in scaled pixels: it is both the row height of the text and progress views and
         * the pull distance that triggers loading.
         */
        private int point = scale(64);
        public OverscrollView(Context context, boolean before) {
            super(context);
            this.before = before;
            this.setOrientation(LinearLayout.VERTICAL);
            // Pins the content to the edge that meets the list, bottom for a header and top for a
            // footer.
            this.setGravity(before ? Gravity.BOTTOM : Gravity.TOP);

            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, point);

            textView = new TextView(context);
            Utilities.setTextStyle(textView, GetSocial.getInstance().getConfiguration().getTextStyle("overscroll"));
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            addView(textView);

            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, point);
            progressBar = new LoadingIndicator(getContext());
            progressBar.setLayoutParams(params);
            progressBar.setPadding(scale(8), scale(8), scale(8), scale(8));
            progressBar.setVisibility(View.GONE);
            addView(progressBar);
        }

        /**
         * Each movement resets to the text view; with point 64, a pull of 70 shows the release
         * prompt while 40 shows the pull prompt.
         */
        @Override
        public void onVisiblePixelsChanged(int visiblePixels) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (visiblePixels >= point) {
                textView.setText(before ? "Release to refresh" : "Release to load more");
            } else {
                textView.setText(before ? "Pull to refresh" : "Pull to load more");
            }
        }

        @Override
        public int onReleasedAt(int visiblePixels, final OverscrollingListView.OnOverscrollActionDoneListener listener) {
            // Returns point when a load starts and 0 when the pull fell short of the threshold.
            int pixelsToScroll = 0;
            if (visiblePixels >= point) {
                textView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                GetUserList operation = new GetUserList();
                operation.list = listType;
                operation.guid = guid;
                // The offset is the number already loaded; for example, with 20 users the request
                // starts at 20 and the result is appended after them.
                operation.offset = users.size();
                operation.setObserver(new OperationObserver(true) {

                    @Override
                    protected void onSuccess(OperationBase operation) {
                        users.append(((GetUserList) operation).users);
                        userAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        // The done listener is called on success and on failure, so the overscroll
                        // action ends either way.
                        listener.onOverscrollActionDone();
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        progressBar.setVisibility(View.GONE);
                        listener.onOverscrollActionDone();
                    }
                });
                operationHandler.sendOperation(operation);
                pixelsToScroll = point;
            }
            return pixelsToScroll;
        }
    }
}
