/*
 * Holds the state of one game-placed native widget and its Android views, and posts a task for
 * each request to the UI thread. The tasks create the views on first use and cache the parent
 * layout here. They compare each request with the values recorded here, so only changes touch the
 * views. computeBounds and applyBounds are the shared geometry helpers that the tasks call before
 * adding or moving a view.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

class NativeView {
	public int viewId = 0;
	public int layer = 0;
	public OverlayView container = null;
	public WebView webView = null;
	public ImageView imageView = null;
	public TextView textView = null;
	public EditText editText = null;
	public boolean dirtyFlag = false;
	public String url = "";
	public String content = "";
	public String imageName = "";
	/**
	 * A single flag for all view kinds of this owner, recording the last visibility any task
	 * applied; it starts true to match a newly created view.
	 */
	public boolean visible = true;
	/**
	 * textSize, textColor and gravity start at 0, -1 and -1 and are compared with each request, so
	 * the first request applies any other value; a first text size of 0 leaves the view's default
	 * size.
	 */
	public float textSize = 0.0f;
	public String fontName = "";
	public int textColor = -1;
	public boolean interactive = false;
	public String loadedUrl = "";
	public String loadedContent = "";
	public int gravity = -1;
	public boolean ready = false;
	/**
	 * Filled by the first task that needs a parent and reused afterwards, so later layer arguments
	 * have no effect.
	 */
	public ViewGroup parentLayout = null;
	public boolean dirtyLayout = false;
	public boolean dirtyStyle = false;
	/**
	 * Each task checks this first and returns at once, so requests still queued after destruction
	 * are dropped.
	 */
	public boolean destroyed = false;

	public NativeView(int newViewId, int newLayer) {
		this.viewId = newViewId;
		this.layer = newLayer;
	}

	/**
	 * Each place method only posts a task to the UI thread and returns; the tasks run later, in
	 * the order the calls were made.
	 */
	public void placeView(float x, float y, float width, float height) {
		Activity act = BBAndroidGame.getGame().getActivity();
		act.runOnUiThread(new LayoutViewTask(this, x, y, width, height, act));
	}

	public void placeBlankView(float x, float y, float width, float height, boolean autoHide, int layer) {
	}

	public void placeWebView(float x, float y, float width, float height, String url, String source, float mradioInUse, boolean autoHide, float mregionInUse, int layer, boolean makeVisible) {
		Activity act = BBAndroidGame.getGame().getActivity();
		act.runOnUiThread(new WebViewTask(this, autoHide, width, height, layer, x, y, act, makeVisible, url, source));
	}

	public void placeImageView(float x, float y, float width, float height, String imageName, boolean autoHide, float opacity, int layer) {
		Activity act = BBAndroidGame.getGame().getActivity();
		act.runOnUiThread(new ImageViewTask(this, autoHide, width, height, layer, x, y, act, imageName));
	}

	public void placeTextView(float x, float y, float width, float height, String textValue, String fontName, float textSize, int textColor, int textAlignment, int gravity, boolean wordWrap, boolean autoHide, float opacity, int layer) {
		Activity act = BBAndroidGame.getGame().getActivity();
		act.runOnUiThread(new TextViewTask(this, autoHide, width, height, layer, x, y, act, wordWrap, fontName, textSize, textColor, gravity, textValue));
	}

	public void placeTextField(float x, float y, float width, float height, String textValue, String fontName, float textSize, int gravity, int textColor, boolean multiLine, boolean hidden, boolean disabled, boolean autoHide, float opacity, boolean autoFocus, int layer) {
		Activity act = BBAndroidGame.getGame().getActivity();
		act.runOnUiThread(new TextFieldUpdater(this, autoHide, width, height, autoFocus, textValue, layer, x, y, act, fontName, textSize, multiLine, gravity, hidden, disabled));
	}

	public void showView() {
		Activity act = BBAndroidGame.getGame().getActivity();
		act.runOnUiThread(new ShowKeyboardTask(this, act));
	}

	public void hideView() {
		Activity act = BBAndroidGame.getGame().getActivity();
		act.runOnUiThread(new HideKeyboardTask(this, act));
	}

	public void destroyView() {
		Activity act = BBAndroidGame.getGame().getActivity();
		act.runOnUiThread(new RemoveFieldTask(this, act));
	}

	// Bounds relative to the parent layout, unless the parent is the root overlay.
	public Rect computeBounds(ViewGroup viewGroup, float x, float y, float width, float height) {
		// Turns position and size into a Rect with exclusive right and bottom edges, truncating
		// the floats toward zero.
		Rect bounds = new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
		// Example: x 10.7, y 20, width 100 and height 50 give (10, 20, 110, 70); under a parent
		// placed at (5, 5) this becomes (5, 15, 105, 65). The parent's layout params must be
		// AbsoluteLayoutParams.
		if (!(viewGroup == null || viewGroup == FieldRegistry.overlay)) {
			OverlayView.AbsoluteLayoutParams lp = (OverlayView.AbsoluteLayoutParams) viewGroup.getLayoutParams();
			bounds.left -= lp.x;
			bounds.top -= lp.y;
			bounds.right -= lp.x;
			bounds.bottom -= lp.y;
		}
		return bounds;
	}

	public boolean applyBounds(View view, Rect bounds) {
		OverlayView.AbsoluteLayoutParams lp = (OverlayView.AbsoluteLayoutParams) view.getLayoutParams();
		// Updates the view's existing params in place and returns true only when something
		// changed; the new values take effect after requestLayout, which each caller issues on
		// true.
		if (lp.x == bounds.left && lp.y == bounds.top && lp.width == bounds.width() && lp.height == bounds.height()) {
			return false;
		}
		lp.x = bounds.left;
		lp.y = bounds.top;
		lp.width = bounds.width();
		lp.height = bounds.height();
		return true;
	}
}
