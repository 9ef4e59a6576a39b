/*
 * Shows a scrollable feed of activity posts, fetched in pages through GetDiscussions and held in a
 * ResourceFactory that ActivitiesAdapter reads from. The feed loads on the first onResume, on a
 * REFRESH_ACTIVITIES bus event, after a successful post, and when an OverscrollView at either end
 * of the list is pulled past its threshold. newestID and oldestID act as cursors: newer fetches
 * start from newestID and are prepended, older fetches start from oldestID and are appended. An
 * Input floating at the start of the list posts a Discuss to the game target after a connectivity
 * check and authentication. The loading flag lets only one fetch run at a time.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.EmptyView;
import im.getsocial.sdk.UI.components.Input;
import im.getsocial.sdk.UI.components.LoadingIndicator;
import im.getsocial.sdk.UI.components.OverscrollingListView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.observers.EventObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.Discuss;
import im.getsocial.sdk.operations.GetDiscussions;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.Internet;

@SuppressLint("ViewConstructor")
public class Activities extends ContentView {
    /**
     * Tag string attached to every post made from this screen's input.
     */
    String tags;
    ResourceFactory<im.getsocial.sdk.resources.Activity> activities = new ResourceFactory<>(im.getsocial.sdk.resources.Activity.class);
    EmptyView emptyView;
    OverscrollingListView overscrollingListView;
    ActivitiesAdapter discussionAdapter;
    Input input;
    /**
     * Guid of the last item in the list, sent as the cursor when fetching older items; null until
     * the first non-empty load and again after refresh.
     */
    String oldestID;
    /**
     * Guid of the first item in the list, sent as the cursor when fetching newer items; null means
     * the fetch is sent with no cursor.
     */
    String newestID;
    /**
     * Set while a GetDiscussions request is in flight; loadMore ignores new requests until the
     * observer clears it on success or failure.
     */
    boolean loading;
    /**
     * Kept in a field so the failure handler can read contentNotApproved from the operation that
     * was actually sent.
     */
    Discuss postActivity;
    private boolean initialized;
    /**
     * Passed unchanged to every GetDiscussions request; null when the view is built through the
     * single-argument constructor.
     */
    private String group;
    
    public Activities(Context context, String group, String tagGroup) {
        super(context);
        
        setTitle(Localisation.getStrings().ActivityTitle);
        
        this.group = group;
        this.tags = tagGroup;
        
        discussionAdapter = new ActivitiesAdapter(this, activities);
        
        // Zero height with weight 1 lets the frame take all the height left over in a vertical
        // LinearLayout parent.
        final LinearLayout.LayoutParams matchWeightLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        matchWeightLayoutParams.weight = 1.0f;
        
        final FrameLayout mainView = new FrameLayout(context);
        mainView.setLayoutParams(matchWeightLayoutParams);
        addStaticView(mainView);
        
        // Placeholder drawn behind the list in the same frame; it stays hidden until a load ends
        // with no items to show.
        emptyView = new EmptyView(context);
        emptyView.setVisibility(GONE);
        mainView.addView(emptyView);
        
        final FrameLayout.LayoutParams matchParentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        // The OverscrollView built with before = true shows the refresh prompts and loads newer
        // items; the other shows the load-more prompts and loads older items.
        overscrollingListView = new OverscrollingListView(context, new OverscrollView(context, true), new OverscrollView(context, false));
        overscrollingListView.setLayoutParams(matchParentLayoutParams);
        // A zero cache colour hint is transparent, so the list background shows through while
        // scrolling; the null divider removes row separators.
        overscrollingListView.setCacheColorHint(0);
        overscrollingListView.setDivider(null);
        overscrollingListView.setAdapter(discussionAdapter);
        mainView.addView(overscrollingListView);
        
        final FrameLayout.LayoutParams matchParentWrapContentLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        
        input = new Input(
                getContext(),
                Localisation.getStrings().ActivityPostPlaceholder,
                new Input.OnSubmitListener() {
                    @Override
                    public void onSubmit(final Input input, String text) {
                        // Connectivity is checked first, so an offline user gets the no-connection
                        // error without going through authentication.
                        if (Internet.isConnected()) {
                            // When posting is not enabled the submit is ignored silently.
                            if (input.isPostEnabled()) {
                                Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                                    @Override
                                    public void onAuthenticatedUser() {
                                        // The input stays disabled until the Discuss operation
                                        // reports back, which stops the same text from being
                                        // posted twice.
                                        input.setEnabled(false);
                    
                                        postActivity = new Discuss();
                                        postActivity.comment = input.getText().trim();
                                        // Posts target the current game entity from the session
                                        // rather than any single activity.
                                        postActivity.target = session.get(Session.Entity.Type.GAME).getGuid();
                                        postActivity.tags = tags;
        
                                        postActivity.setObserver(new OperationObserver(true) {
                                            @Override
                                            protected void onSuccess(OperationBase operation) {
                                                setLoading(false);
                                                input.clear();
                                                input.setEnabled(true);
                                                // Fetches items newer than newestID so the new post
                                                // can appear at the top; skipped if another fetch is
                                                // already running, because loadMore ignores calls
                                                // while loading is set.
                                                loadMore(true, null);
                                            }
        
                                            @Override
                                            protected void onFailure(OperationBase operation) {
                                                setLoading(false);
                                                input.setEnabled(true);
                                                if (!Internet.isConnected()) {
                                                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                                                } else if (postActivity.contentNotApproved) {
                                                    input.clear();
                                                } else {
                                                    ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                                                }
                                            }
                                        });
                    
                                        operationHandler.sendOperation(postActivity);
                                        setLoading(true);
                                    }
                                });
            
                            }
                        } else {
                            ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                        }
                    }
                }
        );
        input.setLayoutParams(matchParentWrapContentLayoutParams);
        input.showBottomDivider();
        overscrollingListView.addFloatingViewAtStart(input);
        
        // Registered here and removed in onDestroy; each event triggers a fetch of newer items.
        Bus.getInstance().addObserverFor(Event.Type.REFRESH_ACTIVITIES, refreshActivitiesObserver);
    }
    
    public Activities(Context context) {
        this(context, null, null);
    }
    
    @Override
    public void onResume() {
        // Only the first resume triggers a full load; later resumes keep the current list and
        // cursors.
        if (!initialized) {
            initialized = true;
            refresh();
        }
    }
    
    @Override
    public void onDestroy() {
        // Unregisters the observer added in the constructor so the bus no longer calls into this
        // view.
        Bus.getInstance().removeObserver(refreshActivitiesObserver);
    }
    private EventObserver refreshActivitiesObserver = new EventObserver(true) {
        @Override
        public void onReceive(Event.Type type, Object value) {
            loadMore(true, null);
        }
    };
    
    /**
     * Empties the list and both cursors, then fetches with no cursor; the adapter is notified
     * right away so the old rows disappear before the new page arrives.
     */
    public void refresh() {
        activities.clear();
        discussionAdapter.notifyDataSetChanged();
        
        newestID = null;
        oldestID = null;
        
        setLoading(true);
        loadMore(true, null);
    }
    
    /**
     * Fetches one page newer than newestID when newer is true, or older than oldestID otherwise,
     * and prepends or appends it. A given listener hears back with the number fetched on success,
     * or 0 on failure or when a fetch is already running.
     */
    public void loadMore(final boolean newer, final OnLoadMoreCompleteListener listener) {
        if (!loading) {
            loading = true;
    
            GetDiscussions discussions = new GetDiscussions(
                    newer ? newestID : oldestID,
                    newer,
                    group
            );
            
            discussions.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    loading = false;
                    setLoading(false);
    
                    if (newer) {
                        activities.prepend(((GetDiscussions) operation).activities);
                    } else {
                        activities.append(((GetDiscussions) operation).activities);
                    }
    
                    discussionAdapter.notifyDataSetChanged();
    
                    if (activities.size() > 0) {
                        emptyView.setVisibility(GONE);
                        // Cursors are read from the list ends: a newer fetch resets newestID from
                        // item 0, an older fetch resets oldestID from the last item, and either
                        // end is filled if still null. Example: with 10 items, a newer fetch of 3
                        // is prepended, newestID becomes the guid of the new item 0 and oldestID
                        // stays as it was.
                        if (newer || newestID == null) {
                            newestID = activities.get(0).getActivityBasic().getGuid();
                        }
                        if (!newer || oldestID == null) {
                            oldestID = activities.get(activities.size() - 1).getActivityBasic().getGuid();
                        }
                    } else {
                        emptyView.setEmptyImage("placeholderActivity");
                        emptyView.setEmptyTitle(Localisation.getStrings().ActivityAllNoActivitiesPlaceholderTitle);
                        emptyView.setEmptyText(Localisation.getStrings().ActivityAllNoActivitiesPlaceholderMessage);
                        // Padding by the input's height keeps the placeholder content below the
                        // input that floats at the start of the list.
                        emptyView.setPadding(0, input.getHeight(), 0, 0);
                        emptyView.setVisibility(VISIBLE);
                    }
    
                    if (listener != null) {
                        listener.onLoadMoreComplete(((GetDiscussions) operation).activities.size());
                    }
                }
    
                @Override
                protected void onFailure(OperationBase operation) {
                    loading = false;
                    setLoading(false);
    
                    // A failed fetch shows the connection-lost placeholder only when the list is
                    // empty; items already shown stay visible.
                    if (activities.size() == 0) {
                        emptyView.setEmptyImage("placeholderNetwork");
                        emptyView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
                        emptyView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
                        emptyView.setPadding(0, input.getHeight(), 0, 0);
                        emptyView.setVisibility(VISIBLE);
                    }
    
                    if (listener != null) {
                        listener.onLoadMoreComplete(0);
                    }
                }
    
            });
            OperationHandler.getInstance().sendOperation(discussions);
        } else if (listener != null) {
            listener.onLoadMoreComplete(0);
        }
    }
    
    /**
     * Header or footer shown while the list is overscrolled: a text prompt while pulling, then a
     * loading indicator after a release past point.
     */
    class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener {
        boolean before;
        /**
         * Scaled height of each child row, also the pull distance at or beyond which a release
         * triggers a load.
         */
        int point = scale(64);
        private LoadingIndicator progressBar;
        private TextView textView;
        
        public OverscrollView(Context context, boolean before) {
            super(context);
            
            this.before = before;
            
            setOrientation(VERTICAL);
            setGravity(before ? Gravity.BOTTOM : Gravity.TOP);
            
            final LayoutParams matchWrapLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    point
            );
            
            textView = new TextView(context);
            Utilities.setTextStyle(textView, GetSocial.getInstance().getConfiguration().getTextStyle("overscroll"));
            textView.setLayoutParams(matchWrapLayoutParams);
            textView.setGravity(Gravity.CENTER);
            
            addView(textView);
            
            final LayoutParams matchWrapLayoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    point
            );
            
            progressBar = new LoadingIndicator(getContext());
            progressBar.setLayoutParams(matchWrapLayoutParams1);
            progressBar.setPadding(
                    scale(16),
                    scale(16),
                    scale(16),
                    scale(16)
            );
            progressBar.setVisibility(GONE);
            
            addView(progressBar);
        }
        
        @Override
        public void onVisiblePixelsChanged(int pixels) {
            textView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            
            if (pixels < point) {
                textView.setText(before ? Localisation.getStrings().PullDownToRefresh : Localisation.getStrings().PullUpToLoadMore);
            } else {
                textView.setText(before ? Localisation.getStrings().ReleaseToRefresh : Localisation.getStrings().ReleaseToLoadMore);
            }
        }
        
        @Override
        public int onReleasedAt(int pixels, final OverscrollingListView.OnOverscrollActionDoneListener listener) {
            // A release short of point does nothing and returns 0; at or past point it returns
            // point and starts a load in this view's direction.
            int returnValue = 0;
            
            if (pixels >= point) {
                returnValue = point;
                textView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                
                loadMore(before, new OnLoadMoreCompleteListener() {
                    @Override
                    public void onLoadMoreComplete(final int count) {
                        progressBar.setVisibility(GONE);
                        
                        // After new items are prepended at the top, the list moves to position
                        // count + 1 with point pixels above it; for 3 new items that is position
                        // 4.
                        if (count > 0 && before) {
                            overscrollingListView.setSelectionFromTop(count + 1, point);
                        }
                        
                        // The done callback is posted rather than called directly, so it runs on a
                        // later pass of the UI thread after the selection change.
                        overscrollingListView.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onOverscrollActionDone();
                            }
                        });
                    }
                });
            }
            
            return returnValue;
        }
    }
    
    /**
     * Called when a loadMore request ends, with the number of activities fetched, or 0 if nothing
     * was loaded.
     */
    interface OnLoadMoreCompleteListener {
        void onLoadMoreComplete(int count);
    }
    
}
