/*
 * Extends ListView with loading at both ends: dragging down while the first row is visible shows a
 * loading indicator in a header and calls onLoadNewer, and dragging up at the end shows a footer
 * indicator and calls onLoadOlder. onScroll and onScrollStateChanged keep the isStart, isBottom
 * and scroll-state flags that onTouch reads, and onInterceptTouchEvent records where the drag
 * started. isLoading blocks further requests until the caller invokes requestComplete, which hides
 * the indicators again.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import im.getsocial.sdk.Utilities;

public class RefreshableListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
    /**
     * Spinner inside headerView; it is kept collapsed above the list by a negative top margin
     * equal to its own height, not only by its visibility.
     */
    private LoadingIndicator headerViewLayout;
    private LinearLayout.LayoutParams headerLayoutParams;
    private LinearLayout headerView;
    private LinearLayout footer;
    private LoadingIndicator footerBar;
    /**
     * Set when a load starts and cleared only by requestComplete, so at most one onLoadNewer or
     * onLoadOlder call is outstanding at a time.
     */
    private boolean isLoading = false;
    private float lastY = -1;
    private OnRefreshListener onRefreshListener;
    private int currentScrollState;
    private int initialY;
    private boolean isStart;
    private boolean isBottom;
    /**
     * Public switch that turns off only the pull-down path; loading older items at the bottom
     * ignores it.
     */
    public boolean isCanPullRefresh = true;
    private Utilities.Scaler scaler = new Utilities.Scaler(getContext());

    public RefreshableListView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setCacheColorHint(Color.TRANSPARENT);
        setDividerHeight(0);
        headerView = new LinearLayout(getContext());
        headerView.setGravity(Gravity.CENTER);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.setId(-1);
        headerView.setClickable(false);
        headerView.setFocusable(false);
        headerView.setFocusableInTouchMode(false);

        headerViewLayout = new LoadingIndicator(getContext());
        headerViewLayout.setPadding(scaler.scale(12), scaler.scale(12), scaler.scale(12), scaler.scale(12));
        headerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, scaler.scale(48));
        // A top margin of minus the 48-unit height pushes the indicator fully out of view until
        // showHeader sets the margin to zero.
        headerLayoutParams.setMargins(0, -scaler.scale(48), 0, 0);
        headerViewLayout.setLayoutParams(headerLayoutParams);

        headerView.addView(headerViewLayout);

        footer = new LinearLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);

        footerBar = new LoadingIndicator(context);
        footerBar.setPadding(scaler.scale(12), scaler.scale(12), scaler.scale(12), scaler.scale(12));
        footerBar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, scaler.scale(48)));
        footerBar.setVisibility(View.GONE);

        footer.addView(footerBar);

        addHeaderView(headerView);
        addFooterView(footer);

        setOnTouchListener(this);
        setOnScrollListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The start point is recorded only when the list is already at the top or the bottom, so
        // onTouch measures the drag from finger-down. Otherwise initialY keeps its previous value.
        final int rawY = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isStart || isBottom) {
                    initialY = rawY;
                    lastY = rawY;
                }
                break;

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View view, MotionEvent anEvent) {

        int action = anEvent.getAction();

        switch (action) {
            case MotionEvent.ACTION_MOVE: {

                // A positive distance means the finger moved down since the recorded start, and a
                // negative one means up; for example, initialY 100 and Y 140 give 40, which is a
                // pull-down.
                lastY = anEvent.getY();
                float distance = lastY - initialY;

                // A pull-down at the top loads newer items unless the list is flinging;
                // onRefreshListener is called here without a null check, so a listener must be set
                // before the user can drag.
                if (isCanPullRefresh && !isLoading && isStart && (distance > 0) && currentScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    isLoading = true;
                    showHeader();
                    onRefreshListener.onLoadNewer();
                }

                // A pull-up at the bottom needs the list to be actively scrolling rather than
                // idle, and isCanPullRefresh does not affect it.
                if (!isLoading && isBottom && distance < 0 && currentScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isLoading = true;
                    showFooter();
                    onRefreshListener.onLoadOlder();
                }

                break;
            }
        }

        // Returning false lets ListView handle the same event, so the list keeps scrolling while a
        // load is triggered.
        return false;
    }

    /**
     * Callers must call this when a load finishes; until then isLoading stays true and no further
     * load can start.
     */
    public void requestComplete() {
        isLoading = false;
        if (headerViewLayout.getVisibility() == View.VISIBLE) {
            hideHeader();
        }

        if (footerBar.getVisibility() == View.VISIBLE) {
            hideFooter();
        }
    }

    private void hideFooter() {
        footerBar.setVisibility(GONE);
    }

    private void showFooter() {
        footerBar.setVisibility(View.VISIBLE);
    }

    private void showHeader() {
        headerViewLayout.setVisibility(View.VISIBLE);
        headerLayoutParams.setMargins(0, 0, 0, 0);
        headerViewLayout.setLayoutParams(headerLayoutParams);
        headerViewLayout.requestLayout();
    }

    private void hideHeader() {
        headerViewLayout.setVisibility(View.GONE);
        headerLayoutParams.setMargins(0, -scaler.scale(48), 0, 0);
        headerViewLayout.setLayoutParams(headerLayoutParams);
        headerViewLayout.requestLayout();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // ListView counts the header and footer views as items, so 10 rows give a total of 12;
        // with first item 8 and 4 visible, 8 + 4 >= 12 and the bottom is reached.
        isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
        isStart = (firstVisibleItem == 0);

        // isStart is reported on every scroll callback while the first item is visible, not only
        // once when the list reaches the top.
        if (isStart && onRefreshListener != null) {
            onRefreshListener.isStart();
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }


    public interface OnRefreshListener {
        void onAutoRefreshComplete(int numberOfItems);

        void onLoadNewer();

        void isStart();

        void onLoadOlder();
    }
}
