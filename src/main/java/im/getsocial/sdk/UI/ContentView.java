/*
 * Base for one page of SDK UI: a RelativeLayout holding a vertical column of static views above a
 * scroll area, plus a touch-blocking loading overlay. Subclasses fill it through addStaticView and
 * addScrollingView, hand navigation to the controller through next and previous, and push title
 * changes to the Screen given by setScreen. resume and pause fire content open and close events on
 * the Bus before calling the empty onResume and onPause hooks.
 */
package im.getsocial.sdk.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.UI.components.LoadingIndicator;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.core.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public abstract class ContentView extends RelativeLayout
{
    private Screen screen;
    private String title = "";
    private int viewsAdded; // number of static views inserted at the top so far
    private Utilities.Scaler scaler;
    protected LinearLayout staticContent;
    protected ScrollView scrollView;
    protected LinearLayout scrollingContent;
    private FrameLayout loadingIndicator;


    public OperationHandler operationHandler = OperationHandler.getInstance();
    public Session session = Session.getInstance();

    public ContentView(Context context)
    {
        super(context);

        scaler = new Utilities.Scaler(context);

        // if view is static - use this as container else get instance of scrollView
        staticContent = new LinearLayout(getContext());
        staticContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        staticContent.setOrientation(LinearLayout.VERTICAL);
        addView(staticContent);

        // Height 0 with weight 1 lets the scroll view take whatever height the static views leave.
        LinearLayout.LayoutParams defaultLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        defaultLp.weight = 1;

        scrollView = new ScrollView(getContext());
        // Hidden until addScrollingView gives it content.
        scrollView.setVisibility(GONE);
        scrollView.setLayoutParams(defaultLp);
        // Content shorter than the viewport is stretched to fill it.
        scrollView.setFillViewport(true);
        staticContent.addView(scrollView);

        scrollingContent = new LinearLayout(getContext());
        scrollingContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollingContent.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(scrollingContent);

        //defining loading Indicator
        loadingIndicator = new FrameLayout(getContext())
        {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event)
            {
                // Intercept touch events to prevent touches from being sent to other views
                return true;
            }
        };
        // Covers the whole view; since setLoading adds it last, it sits above all other children.
        loadingIndicator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The indicator is 48 units run through the same scaler as scale(), centered in the
        // overlay.
        int loadingIndicatorContentSize = scale(48);

        FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(loadingIndicatorContentSize, loadingIndicatorContentSize);
        frameLp.gravity = Gravity.CENTER;

        LoadingIndicator indicator = new LoadingIndicator(getContext());
        indicator.setLayoutParams(frameLp);

        loadingIndicator.addView(indicator);
    }

    public int scale(int dimension)
    {
        return scaler.scale(dimension);
    }

    public void setScreen(Screen screen)
    {
        // The current title is pushed at once, so a title set before the screen was attached is
        // not lost; screen must be non-null.
        this.screen = screen;
        screen.onTitleChanged(this, title);
    }

    /**
     * Adds View to the top of content view hierarchy
     */
    public void addStaticView(View view)
    {
        // Inserting at a running index keeps static views in call order above the scroll view,
        // e.g. adding A then B gives A, B, scroll view.
        staticContent.addView(view, viewsAdded++);
    }

    public void addScrollingView(View view)
    {
        scrollingContent.addView(view);

        // Repeated calls just set the same visibility again.
        scrollView.setVisibility(VISIBLE);
    }

    /**
     * Adds content view to contents of current screen
     */
    public void next(ContentView contentView)
    {
        GetSocial.getController().showContentView(contentView);
    }

    /**
     * Goes to previous content view
     */
    public void previous()
    {
        GetSocial.getController().removeContentView();
    }

    public void setLoading(boolean loading)
    {
        if (loading)
        {
            // The parent checks make repeated calls with the same value do nothing instead of
            // adding or removing the overlay twice.
            if (loadingIndicator.getParent() == null)
            {
                addView(loadingIndicator);
            }
        }
        else
        {
            if (loadingIndicator.getParent() != null)
            {
                removeView(loadingIndicator);
            }
        }
    }

    public void setTitle(String title)
    {
        this.title = title;

        // Before setScreen the title is only stored.
        if (screen != null)
        {
            screen.onTitleChanged(this, title);
        }
    }

    public Screen getScreen()
    {
        return screen;
    }

    public String getTitle()
    {
        return title;
    }

    // private API

    final void resume()
    {
        try
        {
            // Details carry the analytics name under "source"; if building them fails, the error
            // is logged and onResume still runs.
            JSONObject eventDetails = new JSONObject();
            eventDetails.put("source", getNameForAnalytics());
            Bus.getInstance().fireEvent(Event.Type.CONTENT_OPEN, eventDetails);
        }
        catch (JSONException e)
        {
            Log.e("ContentView", e, "Could not create details for CONTENT_OPEN event");
        }

        onResume();
    }

    final void pause()
    {
        // The close event carries no details.
        Bus.getInstance().fireEvent(Event.Type.CONTENT_CLOSE, null);

        onPause();
    }

    public void onResume()
    {

    }

    public void onPause()
    {

    }

    public void onDestroy()
    {

    }

    public void onNetworkStateChanged(boolean connectedToNetwork)
    {

    }

    protected String getNameForAnalytics()
    {
        // For example a subclass named FeedView reports "feedview"; a fixed locale keeps
        // lowercasing the same on every device.
        return getClass().getSimpleName().toLowerCase(Locale.ENGLISH);
    }


    public static interface OnTitleChangedListener
    {
        public void onTitleChanged(ContentView contentView, String title);
    }
}
