/*
 * Keeps a static list of NativeView objects keyed by integer ids, and a queue of JSON event
 * strings that the game polls. Each createView overload allocates the next id, passes a kind code
 * from 1 to 6 to NativeView and calls the matching place method. The updateView overload with the
 * same parameters looks the view up by id and calls that same method again. Views attach under a
 * lazily created OverlayView or under another view's container, chosen by parent id. Only the
 * event queue is accessed under lock.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;

class FieldRegistry {


    public static void reset() {
    }


    public static boolean isSupported() {
        return false;
    }


    /**
     * Created on the first getParentView call and reused afterwards; null until then.
     */
    public static OverlayView overlay = null;
    /**
     * Starts at 1, so no view ever gets id 0; getParentView treats ids of 0 or below as no parent.
     */
    public static int nextId = 1;
    /**
     * Monitor object for pendingMessages; queueEvent and pollMessage both synchronize on it.
     */
    public static Boolean lock = new Boolean(true);
    /**
     * FIFO of JSON event strings: queueEvent appends, pollMessage removes from the front.
     */
    public static ArrayList<String> pendingMessages = new ArrayList<String>();
    /**
     * Registration order is kept; findField returns the first match by viewId.
     */
    public static ArrayList<NativeView> fields = new ArrayList<NativeView>();
    public static boolean enabled = true;


    /**
     * Returns the oldest queued event and removes it, or an empty string when the queue is empty,
     * so an empty result means no event is waiting.
     */
    public static String pollMessage() {
        String str;
        synchronized (lock) {
            if (pendingMessages.size() > 0) {
                str = pendingMessages.get(0);
                pendingMessages.remove(0);
            } else {
                str = "";
            }
        }
        return str;
    }


    /**
     * Unknown ids are ignored, as in hideKeyboard and every updateView overload.
     */
    public static void showKeyboard(int id) {
        NativeView view = findField(id);
        if (view != null) {
            view.showView();
        }
    }


    public static void hideKeyboard(int id) {
        NativeView view = findField(id);
        if (view != null) {
            view.hideView();
        }
    }


    /**
     * Post-increments the counter: with nextId 1 this returns 1 and leaves 2.
     */
    public static int allocateId() {
        int result = nextId;
        nextId = nextId + 1;
        return result;
    }


    /**
     * Kind 1: position only, through placeView; returns the new id, e.g. 3 if two views were
     * created before.
     */
    public static int createView(float x, float y, float width, float height) {
        int id = allocateId();
        NativeView view = new NativeView(id, 1);
        fields.add(view);
        view.placeView(x, y, width, height);
        return id;
    }


    /**
     * Kind 6: a blank view placed under parentId.
     */
    public static int createView(float x, float y, float width, float height, boolean visible, int parentId) {
        int id = allocateId();
        NativeView view = new NativeView(id, 6);
        fields.add(view);
        view.placeBlankView(x, y, width, height, visible, parentId);
        return id;
    }


    /**
     * Kind 2: text through placeWebView; creation always passes true for the final force argument,
     * while updateView lets the caller choose.
     */
    public static int createView(float x, float y, float width, float height, String text, String fontName,
                                 float textSize, boolean visible, float alpha, int parentId) {
        int id = allocateId();
        NativeView view = new NativeView(id, 2);
        fields.add(view);
        view.placeWebView(x, y, width, height, text, fontName, textSize, visible, alpha, parentId, true);
        return id;
    }


    /**
     * Kind 3: placeImageView with a source string.
     */
    public static int createView(float x, float y, float width, float height, String source, boolean visible,
                                 float alpha, int parentId) {
        int id = allocateId();
        NativeView view = new NativeView(id, 3);
        fields.add(view);
        view.placeImageView(x, y, width, height, source, visible, alpha, parentId);
        return id;
    }


    /**
     * Kind 4: styled text through placeTextView.
     */
    public static int createView(float x, float y, float width, float height, String text, String fontName,
                                 float textSize, int color, int alignment, int style, boolean visible,
                                 boolean wrap, float alpha, int parentId) {
        int id = allocateId();
        NativeView view = new NativeView(id, 4);
        fields.add(view);
        view.placeTextView(x, y, width, height, text, fontName, textSize, color, alignment, style, visible, wrap, alpha, parentId);
        return id;
    }


    /**
     * Kind 5: placeTextField, with force true on creation.
     */
    public static int createView(float x, float y, float width, float height, String text, String fontName,
                                 float textSize, int color, int alignment, boolean visible, boolean multiline,
                                 boolean transparent, boolean disabled, float alpha, int parentId) {
        int id = allocateId();
        NativeView view = new NativeView(id, 5);
        fields.add(view);
        view.placeTextField(x, y, width, height, text, fontName, textSize, color, alignment, multiline, transparent,
                disabled, visible, alpha, true, parentId);
        return id;
    }


    /**
     * The kind is not checked; the overload chosen decides which place method runs on the found
     * view.
     */
    public static void updateView(int id, float x, float y, float width, float height) {
        NativeView view = findField(id);
        if (view != null) {
            view.placeView(x, y, width, height);
        }
    }


    public static void updateView(int id, float x, float y, float width, float height, boolean visible,
                                  int parentId) {
        NativeView view = findField(id);
        if (view != null) {
            view.placeBlankView(x, y, width, height, visible, parentId);
        }
    }


    public static void updateView(int id, float x, float y, float width, float height, String text,
                                  String fontName, float textSize, boolean visible, float alpha, int parentId,
                                  boolean force) {
        NativeView view = findField(id);
        if (view != null) {
            view.placeWebView(x, y, width, height, text, fontName, textSize, visible, alpha, parentId, force);
        }
    }


    public static void updateView(int id, float x, float y, float width, float height, String source,
                                  boolean visible, float alpha, int parentId) {
        NativeView view = findField(id);
        if (view != null) {
            view.placeImageView(x, y, width, height, source, visible, alpha, parentId);
        }
    }


    public static void updateView(int id, float x, float y, float width, float height, String text,
                                  String fontName, float textSize, int color, int alignment, int style,
                                  boolean visible, boolean wrap, float alpha, int parentId) {
        NativeView view = findField(id);
        if (view != null) {
            view.placeTextView(x, y, width, height, text, fontName, textSize, color, alignment, style, visible, wrap, alpha, parentId);
        }
    }


    public static void updateView(int id, float x, float y, float width, float height, String text,
                                  String fontName, float textSize, int color, int alignment, boolean visible,
                                  boolean multiline, boolean transparent, boolean disabled, float alpha,
                                  boolean force, int parentId) {
        NativeView view = findField(id);
        if (view != null) {
            view.placeTextField(x, y, width, height, text, fontName, textSize, color, alignment, multiline, transparent,
                    disabled, visible, alpha, force, parentId);
        }
    }


    /**
     * Linear scan over fields, returning the first view whose viewId equals id, or null when none
     * does.
     */
    public static NativeView findField(int id) {
        NativeView view;
        Iterator<NativeView> it = fields.iterator();
        while (it.hasNext()) {
            NativeView current = it.next();
            if (current.viewId == id) {
                view = current;
                return view;
            }
        }
        view = null;
        return view;
    }

    /**
     * Resolves the layout a new view is added to. On first use it creates the OverlayView and adds
     * it to the activity's content frame.
     */
    static ViewGroup getParentView(int fontLayer) {
        if (overlay == null) {
            final Activity activity = BBAndroidGame.getGame().getActivity();
            FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
            overlay = new OverlayView(activity);
            frameLayout.addView(overlay);
        }
        NativeView field = null;
        // Ids of 0 or below skip the lookup; an unknown parent, or one without a container, also
        // falls back to the overlay. For example parentId 0 returns the overlay, while parentId 4
        // returns view 4's container if it has one.
        if (fontLayer > 0) {
            field = findField(fontLayer);
        }
        if (field == null || field.container == null) {
            return overlay;
        } else {
            return field.container;
        }
    }


    /**
     * Destroys and unregisters the first view with this id, then returns at once, so removing by
     * index inside the loop never skips elements; an unknown id does nothing.
     */
    public static void removeField(int id) {
        int size = fields.size();
        for (int i = 0; i < size; i += 1) {
            NativeView view = fields.get(i);
            if (view.viewId == id) {
                view.destroyView();
                fields.remove(i);
                return;
            }
        }
    }


    // Queues a JSON event message for the game to poll.
    public static void queueEvent(int id, int type, String text) {
        // The text goes through MiscUtils.urlEncodeUtf8 before it is placed inside the quotes. For
        // example, id 7 and type 2 give {"n":7,"e":2,"t":"…"}.
        String encoded = MiscUtils.urlEncodeUtf8(text);
        String str = "{\"n\":" + id + ",\"e\":" + type + ",\"t\":\"" + encoded + "\"}";
        // Only the append is locked; building the string needs no shared state.
        synchronized (lock) {
            pendingMessages.add(str);
        }
    }

}
