/*
 * Shows the friends a user has on one provider as a scrolling list and loads them one page at a
 * time. The constructor builds a hidden no-connection view, an invite button pinned to the bottom
 * and a list above it, then requests the first page. loadMore sends a GetFriendsOnProvider
 * operation whose offset is the number of friends already held, appends the result to the shared
 * friends factory and refreshes the adapter, which reads that same factory. Overscrolling the list
 * past a threshold in OverscrollView asks for the next page. onResume and onPause flip a flag that
 * decides whether invite clicks are acted on.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.UI.components.EmptyView;
import im.getsocial.sdk.UI.components.LoadingIndicator;
import im.getsocial.sdk.UI.components.OverscrollingListView;
import im.getsocial.sdk.UI.components.UserRow;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetFriendsOnProvider;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Friend;
import im.getsocial.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class FriendList extends ContentView {
    /**
     * Fixed ids let the list be placed above the button with RelativeLayout.ABOVE.
     */
    private final static int ID_ASSET_BUTTON = 101;
    private final static int ID_LIST_VIEW = 100;
    ChatStartListAdapter friendsAdapter;
    OverscrollingListView overscrollingListView;
    /**
     * Holds every page loaded so far; its size is both the adapter's row count and the offset of
     * the next request.
     */
    ResourceFactory<Friend> friends = new ResourceFactory<Friend>(Friend.class);
    OnFriendSelectedListener onFriendSelectedListener;
    EmptyView noConnectionView;
    private String provider;
    private Configuration configuration;
    private Utilities.Scaler scaler;
    /**
     * Starts false, so invite clicks do nothing until onResume has been called.
     */
    boolean active;
    /**
     * Called once when a page request ends, whether it succeeded or failed.
     */
    interface OnLoadMoreCompleteListener {
        void onLoadMoreComplete();
    }

    public FriendList(Context context, String provider) {
        super(context);
        this.configuration = GetSocial.getInstance().getConfiguration();
        this.friendsAdapter = new ChatStartListAdapter();
        this.scaler = new Utilities.Scaler(this.getContext());

        this.provider = provider;

        setTitle(Localisation.getStrings().ProfileSendChatMessageButton);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        noConnectionView = new EmptyView(getContext());
        // The bottom padding equals the button's scaled height of 68, so the placeholder content
        // is not laid out under the button.
        noConnectionView.setPadding(0, 0, 0, scaler.scale(68.0F));
        noConnectionView.setEmptyImage("placeholderNetwork");
        noConnectionView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
        noConnectionView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
        noConnectionView.setVisibility(View.GONE);
        addView(noConnectionView);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaler.scale(68.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        AssetButton assetButton = new AssetButton(getContext(), "inviteFriendsButtonNormal", "inviteFriendsButtonPressed");
        assetButton.setId(ID_ASSET_BUTTON);
        assetButton.setLayoutParams(layoutParams);
        assetButton.setPadding(scaler.scale(10.0F), scaler.scale(10.0F), scaler.scale(10.0F), scaler.scale(10.0F));
        assetButton.setBackgroundColor(configuration.getColor("float"));
        assetButton.setTextStyle(configuration.getTextStyle("callToAction"));
        assetButton.setTextYOffsets(configuration.getDimension("callToActionTextYOffsetNormal", scaler),
                configuration.getDimension("callToActionTextYOffsetPressed", scaler));
        assetButton.setText(Localisation.getStrings().InviteFriends);

        View.OnClickListener buttonOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (active) {
                    GetSocial.getInstance().onInviteButtonClickListenerIntent(PluginUtils.Source.FriendList);
                }
            }
        };
        assetButton.setOnClickListener(buttonOnClickListener);
        addView(assetButton);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // With MATCH_PARENT height plus these rules, the list fills the space from the top edge
        // down to the button.
        layoutParams.addRule(RelativeLayout.ABOVE, ID_ASSET_BUTTON);

        // The OverscrollView is handed to the list, which reports pull distances to it through
        // OnOverscrollListener.
        overscrollingListView = new OverscrollingListView(context, null, new OverscrollView(context));
        overscrollingListView.setId(ID_LIST_VIEW);
        overscrollingListView.setLayoutParams(layoutParams);
        // A cache color hint of 0 is transparent, so the row backgrounds show while scrolling.
        overscrollingListView.setCacheColorHint(0);
        overscrollingListView.setDividerHeight(0);
        overscrollingListView.setAdapter(friendsAdapter);
        overscrollingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onFriendSelectedListener != null) {
                    // The position indexes friends directly, which matches the adapter's row
                    // order.
                    onFriendSelectedListener.onFriendSelected(friends.get(position));
                }
            }
        });
        addView(overscrollingListView);
        setLoading(true);

        // No listener for the first page, since there is no overscroll indicator to reset yet.
        loadMore(null);
    }

    private void loadMore(final OnLoadMoreCompleteListener listener) {
        GetFriendsOnProvider operation = new GetFriendsOnProvider();
        operation.provider = this.provider;
        // Paging is by count: with 20 friends held, the next request starts at offset 20.
        operation.offset = friends.size();
    	operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                setLoading(false);
                // Append before notifying, because the adapter reads friends directly and must see
                // the new rows when it redraws.
                friends.append(((GetFriendsOnProvider) operation).friends);
                friendsAdapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onLoadMoreComplete();
                }
            }

            @Override
            protected void onFailure(OperationBase ignored) {
            	setLoading(false);
            	// Any failure hides the whole list and shows the no-connection view, even if
            	// earlier pages had loaded.
            	overscrollingListView.setVisibility(View.GONE);
            	noConnectionView.setVisibility(View.VISIBLE);
                // Still report completion so the overscroll spinner is hidden and the list can
                // settle.
                if (listener != null) {
                    listener.onLoadMoreComplete();
                }
            }
        });
    	OperationHandler.getInstance().sendOperation(operation);
    }

    public void setOnFriendSelectedListener(OnFriendSelectedListener onFriendSelectedListener) {
        this.onFriendSelectedListener = onFriendSelectedListener;
    }

    class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener {

        /**
         * Scaled 64 is both the pull distance that triggers a load and the height of the text and
         * of the spinner.
         */
        private int point = scale(64);

        private TextView textView;
        LoadingIndicator progressBar;

        public OverscrollView(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.TOP);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, point);

            textView = new TextView(context);
            Utilities.setTextStyle(textView, GetSocial.getInstance().getConfiguration().getTextStyle("overscroll"));
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            addView(textView);

            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, point);
            progressBar = new LoadingIndicator(getContext());
            progressBar.setLayoutParams(layoutParams);
            progressBar.setPadding(scale(16), scale(16), scale(16), scale(16));
            progressBar.setVisibility(View.GONE);

            addView(progressBar);
        }

        @Override
        public void onVisiblePixelsChanged(int visibleSize) {
            // Every movement of the pull returns to text mode, replacing any spinner left from
            // before.
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // With point at 64, a pull of 40 shows the pull-up prompt and a pull of 64 or more
            // shows the release prompt.
            if (visibleSize < point) {
                textView.setText(Localisation.getStrings().PullUpToLoadMore);
            } else {
                textView.setText(Localisation.getStrings().ReleaseToLoadMore);
            }
        }

        @Override
        public int onReleasedAt(int visibleSize, final OverscrollingListView.OnOverscrollActionDoneListener listener) {
            int result = 0;
            if (visibleSize >= point) {
                textView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                loadMore(new OnLoadMoreCompleteListener() {
                    @Override
                    public void onLoadMoreComplete() {
                        progressBar.setVisibility(View.GONE);
                        // Posting defers the done callback to the list's message queue instead of
                        // running it inside the load callback.
                        overscrollingListView.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onOverscrollActionDone();
                            }
                        });
                    }
                });

                result = point;
            }
            return result;
        }
    }

    public interface OnFriendSelectedListener {

        void onFriendSelected(Friend friend);
    }

    class ChatStartListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row gets id 0; the item click handler works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Friend friend = friends.get(position);

            // The cast holds because the only views this adapter creates, and so can be handed
            // back for reuse, are UserRows.
            UserRow userRow = (UserRow)convertView;

            if (userRow == null) {
                userRow = new UserRow(getContext());
                userRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            // Position 0, the first row, gets the "listItemOdd" color, so colors count rows from
            // one.
            userRow.setBackgroundColor((position % 2 == 0 ? configuration.getColor("listItemOdd") : configuration.getColor("listItemEven")));
            // The display name is stored as the row's tag; setAvatar is the only content call made
            // on the row here.
            userRow.setTag(friend.getDisplayName());
            userRow.setAvatar(friend.getAvatar());

            return userRow;
        }
    }

    @Override
    public void onResume() {
        // Enables invite clicks while the screen is in the foreground.
        active = true;
    }

    @Override
    public void onPause() {
        // Invite clicks are ignored from here until the next onResume.
        active = false;
    }
}
