/*
 * A ListView that turns vertical drags past its first or last row into an opening gap: the header
 * or footer view sits in a zero-height frame that onTouchEvent grows by half the finger's travel.
 * Only one frame is pulled at a time. On release the view's listener decides how many pixels stay
 * open, and its done callback closes the frame. Header and footer must implement
 * OnOverscrollListener, since both are cast to it.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list that can be pulled past its start or its end. The pulled-open space shows the given
 * header or footer view, which is told how far it is open and, on release, how far to stay open
 * while it works (e.g. loads more); it then reports done and the space closes.
 */
public class OverscrollingListView extends ListView {
    public interface OnOverscrollListener {
        void onVisiblePixelsChanged(int pixels);

        /**
         * Returns how many pixels stay open while the action runs, 0 to close at once.
         */
        int onReleasedAt(int pixels, OnOverscrollActionDoneListener listener);
    }

    public interface OnOverscrollActionDoneListener {
        void onOverscrollActionDone();
    }

    private final FrameLayout headerFrame;
    private final FrameLayout footerFrame;
    private final View header;
    private final View footer;
    /**
     * The frame being pulled, or null when no pull is under way; pulled is its current height in
     * pixels.
     */
    private FrameLayout pulling;
    private int pulled;
    /**
     * Y of the previous touch event, so each move yields only the distance since the last event.
     */
    private float lastY;

    public OverscrollingListView(Context context, View header, View footer) {
        super(context);
        this.header = header;
        this.footer = footer;
        headerFrame = frame(header);
        footerFrame = frame(footer);
        if (headerFrame != null) {
            // Added as non-selectable rows; frames start at height 0, so nothing shows until
            // pulled.
            addHeaderView(headerFrame, null, false);
        }
        if (footerFrame != null) {
            addFooterView(footerFrame, null, false);
        }
    }

    private FrameLayout frame(View view) {
        if (view == null) {
            return null;
        }
        FrameLayout frame = new FrameLayout(getContext());
        frame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return frame;
    }

    /**
     * A view that heads the list's rows, sized as a list row of the list's width.
     */
    public void addFloatingViewAtStart(View view) {
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addHeaderView(view, null, false);
    }

    private void setOpen(FrameLayout frame, int pixels) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) frame.getLayoutParams();
        params.height = pixels;
        frame.setLayoutParams(params);
    }

    private boolean atStart() {
        // True at the top when the first row is visible and its top is not above the top padding,
        // or when there are no children.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atEnd() {
        return getLastVisiblePosition() == getCount() - 1 && (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                if (pulling == null) {
                    if (dy > 0 && headerFrame != null && atStart()) {
                        pulling = headerFrame;
                    } else if (dy < 0 && footerFrame != null && atEnd()) {
                        pulling = footerFrame;
                    }
                }
                if (pulling != null) {
                    // Half the travel is applied, truncated toward zero, e.g. a 30-pixel drag down
                    // on the header adds 15; for the footer the sign flips, so dragging up opens
                    // it. Height never goes below 0.
                    pulled = Math.max(0, pulled + (int) ((pulling == headerFrame ? dy : -dy) / 2));
                    setOpen(pulling, pulled);
                    ((OnOverscrollListener) (pulling == headerFrame ? header : footer)).onVisiblePixelsChanged(pulled);
                    if (pulled == 0) {
                        // Pushing the frame fully closed ends the pull, so a later move can choose
                        // header or footer anew.
                        pulling = null;
                    }
                    // Consuming the event keeps the list itself from scrolling during a pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null) {
                    release();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void release() {
        final FrameLayout frame = pulling;
        OnOverscrollListener listener = (OnOverscrollListener) (frame == headerFrame ? header : footer);
        // Cleared before calling the listener so a new pull can start while the action runs; the
        // frame is kept in a final local for the done callback.
        pulling = null;
        int hold = listener.onReleasedAt(pulled, new OnOverscrollActionDoneListener() {
            @Override
            public void onOverscrollActionDone() {
                setOpen(frame, 0);
            }
        });
        pulled = 0;
        // A negative hold is treated as 0, closing the frame; the done callback later sets it to 0
        // whatever height it had.
        setOpen(frame, Math.max(0, hold));
    }
}
