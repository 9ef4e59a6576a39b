/*
 * Owns the layers the SDK UI is shown in for the current activity and routes screens and custom
 * views into the active one. addToActivity must run first: it builds a LayerView and, by
 * configured layer type, a dialog or popup-window layer that becomes the active layer.
 * showContentView creates a Screen on demand and removeScreen tears it down, while close can park
 * the screen's content so restoreScreen can show it again. Adding or removing screens and custom
 * views re-checks the active layer and tells OnLayerStateChangeListeners only when it switches
 * between empty and non-empty; connectivity changes are forwarded to every layer's screen.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Controller implements Internet.OnInternetIsConnectedChangedListener
{
    private Activity activity;

    private Layer activeLayer;
    private LayerView layerView;
    private LayerDialog layerDialog;
    private LayerPopupWindow layerPopupWindow;

    /**
     * Content views saved by a non-final close; null means nothing to restore.
     */
    ArrayList<ContentView> restorableContent;
    /**
     * Whether listeners were last told onOpen, so only changes between empty and non-empty are
     * reported.
     */
    private boolean open;

    private ArrayList<GetSocial.OnLayerStateChangeListener> onLayerStateChangeListeners = new ArrayList<GetSocial.OnLayerStateChangeListener>();

    public Controller()
    {
        Internet.addOnIsConnectedChangedListener(this);
    }

    public void addToActivity(Activity activity)
    {
        // The same activity again is a no-op, so existing layers and their screens survive
        // repeated calls.
        if (activity != this.activity)
        {
            this.activity = activity;

            // dispose if there's something already created
            if (layerView != null)
            {
                // Old layers are disposed so the new activity gets fresh ones.
                layerView.dispose();
                layerView = null;
            }

            if (layerDialog != null)
            {
                layerDialog.dispose();
                layerDialog = null;
            }

            if (layerPopupWindow != null)
            {
                layerPopupWindow.dispose();
                layerPopupWindow = null;
            }

            // by default create just a layer view
            activeLayer = layerView = new LayerView(activity);

            // A LayerView is always created, since post, postDelayed, isOurLayerView and
            // showContentView rely on its root; type 2 makes a dialog and type 3 a popup window
            // the active layer, and any other type leaves the LayerView active.
            switch (GetSocial.getInstance().getConfiguration().getLayerType())
            {
                case 2:
                    activeLayer = layerDialog = new LayerDialog(activity);
                    break;

                case 3:
                    activeLayer = layerPopupWindow = new LayerPopupWindow(activity);
                    break;
            }
        }
    }

    public Activity getActivity()
    {
        return activity;
    }

    public void post(Runnable runnable)
    {
        // Needs addToActivity first, as layerView is null until then.
        layerView.root.post(runnable);
    }

    public void postDelayed(Runnable runnable, int delayMillis)
    {
        layerView.root.postDelayed(runnable, delayMillis);
    }

    public boolean isOurLayerView(View view)
    {
        return view == layerView.root;
    }

    void invalidateLayers(final View view)
    {
        if (layerDialog != null)
        {
            // Only the dialog and popup layers size themselves from the given view.
            layerDialog.invalidate(view);
        }

        if (layerPopupWindow != null)
        {
            layerPopupWindow.invalidate(view);
        }
    }

    /*
     * Close & restore session
     */

    public void close(final boolean closeForever)
    {
        final Screen screen = activeLayer.getScreen();

        if (screen != null)
        {
            // make sure we are on UI thread
            screen.root.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!closeForever)
                    {
                        // Content is extracted before closing so it outlives the screen and
                        // canRestore becomes true.
                        restorableContent = screen.extractContent();
                    }

                    screen.close(closeForever);
                }
            });
        }
    }

    public boolean canRestore()
    {
        return restorableContent != null;
    }

    /**
     * Call only when canRestore returns true, since the saved list is iterated directly.
     */
    public void restoreScreen()
    {
        // show all restorable contents
        for (ContentView contentView : restorableContent)
        {
            // A view that still has a parent must be detached first, as Android rejects adding a
            // view that already has one.
            if (contentView.getParent() != null)
            {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }

            // Each view goes through showContentView, so the first one recreates the Screen and
            // fires the open analytics event.
            showContentView(contentView);
        }

        // release restorable contents
        restorableContent = null;
    }

    /*
     * Screen and Content View managing
     */

    public void showContentView(ContentView contentView)
    {
        // create a screen if we don't have one yet
        Screen screen = activeLayer.getScreen();

        if (screen == null)
        {
            screen = new Screen(activity);
            activeLayer.setScreen(screen);
            // Index 0 puts the screen under any custom views already in the layer.
            activeLayer.addView(screen.root, 0);
            // The LayerView root gives dialog and popup layers the visible frame to size and show
            // themselves.
            activeLayer.invalidate(layerView.root);

            notifyOnLayerStateChangeListeners();
            // The open event fires only when a screen is created, naming the first content view
            // shown.
            doAnalytics(contentView);
        }

        screen.addContentView(contentView);
    }

    public boolean removeContentView()
    {
        Screen screen = activeLayer.getScreen();

        if (screen != null)
        {
            screen.removeContentView();
        }

        // Tells callers whether there was a screen to go back in.
        return screen != null;
    }

    void removeScreen(boolean dispose)
    {
        Screen screen = activeLayer.getScreen();

        if (screen != null)
        {
            if (dispose)
            {
                screen.onDispose();
            }

            activeLayer.removeView(screen.root);
            activeLayer.setScreen(null);
            // For a dialog layer this dismisses the window.
            activeLayer.removeSelf();

            notifyOnLayerStateChangeListeners();
            // Passing null fires the close event.
            doAnalytics(null);
        }
    }

    public void addCustomView(View view)
    {
        activeLayer.addView(view);
        notifyOnLayerStateChangeListeners();
    }

    public void removeCustomView(View view)
    {
        activeLayer.removeView(view);
        notifyOnLayerStateChangeListeners();
    }

    public void addCustomView(View view, boolean addToLayerView)
    {
        // With addToLayerView the view goes into the LayerView even when a dialog or popup is
        // active; open state is judged from the active layer only, so such a view does not change
        // it.
        if (addToLayerView)
        {
            layerView.addView(view);
        }
        else
        {
            activeLayer.addView(view);
        }

        notifyOnLayerStateChangeListeners();
    }

    public void removeCustomView(View view, boolean removeFromLayerView)
    {
        if (removeFromLayerView)
        {
            layerView.removeView(view);
        }
        else
        {
            activeLayer.removeView(view);
        }

        notifyOnLayerStateChangeListeners();
    }

    private void doAnalytics(ContentView contentView)
    {
        if (contentView != null)
        {
            try
            {
                JSONObject eventDetails = new JSONObject();
                eventDetails.put("source", contentView.getNameForAnalytics());
                Bus.getInstance().fireEvent(Event.Type.SOCIAL_BAR_OPEN, eventDetails);
            }
            catch (JSONException e)
            {
                Log.e("Controller", e, "Unable to track SOCIAL_BAR_OPEN event");
            }
        }
        else
        {
            Bus.getInstance().fireEvent(Event.Type.SOCIAL_BAR_CLOSE);
        }
    }

    /*
     * Listeners
     */

    public void addOnLayerStateChangeListener(GetSocial.OnLayerStateChangeListener onLayerStateChangeListener)
    {
        onLayerStateChangeListeners.add(onLayerStateChangeListener);
    }

    public void removeOnLayerStateChangeListener(GetSocial.OnLayerStateChangeListener onLayerStateChangeListener)
    {
        onLayerStateChangeListeners.remove(onLayerStateChangeListener);
    }

    private void notifyOnLayerStateChangeListeners()
    {
        // A copy lets listeners add or remove themselves during the callback.
        ArrayList<GetSocial.OnLayerStateChangeListener> onLayerStateChangeListeners = new ArrayList<GetSocial.OnLayerStateChangeListener>(this.onLayerStateChangeListeners);

        // For example the first child added while closed fires onOpen once, later adds fire
        // nothing, and removing the last child fires onClose.
        if (!open && activeLayer.getChildCount() > 0)
        {
            open = true;

            for (GetSocial.OnLayerStateChangeListener onLayerStateChangeListener : onLayerStateChangeListeners)
            {
                onLayerStateChangeListener.onOpen();
            }
        }
        else if (open && activeLayer.getChildCount() == 0)
        {
            open = false;

            for (GetSocial.OnLayerStateChangeListener onLayerStateChangeListener : onLayerStateChangeListeners)
            {
                onLayerStateChangeListener.onClose();
            }
        }
    }

    /*
     * Event Listeners
     */

    @Override
    public void onInternetIsConnectedChanged(boolean isConnected)
    {
        // The LayerView and whichever of dialog or popup exists are checked separately, so a
        // screen in any of them is told.
        if (layerView != null && layerView.getScreen() != null)
        {
            layerView.getScreen().onInternetIsConnectedChanged(isConnected);
        }

        if (layerDialog != null && layerDialog.getScreen() != null)
        {
            layerDialog.getScreen().onInternetIsConnectedChanged(isConnected);
        }

        if (layerPopupWindow != null && layerPopupWindow.getScreen() != null)
        {
            layerPopupWindow.getScreen().onInternetIsConnectedChanged(isConnected);
        }
    }
}
