/*
 * Applies one web content request to a NativeView on the UI thread. The first visible,
 * non-zero-sized request creates a BackKeyWebView in the owner's parent layout. Later requests
 * move it and reload it when the url or html differs from what was last loaded. Settings are
 * reapplied after any creation, move or load, and visibility is updated last. Destroyed owners are
 * skipped.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

class WebViewTask implements Runnable {
    final NativeView owner;
    final boolean visible;
    final float width;
    final float height;
    final int layer;
    final float x;
    final float y;
    final Activity activity;
    final boolean reload;
    final String url;
    final String html;

    WebViewTask(NativeView nativeView, boolean autoHide, float width, float height, int layer, float x, float y, Activity activity, boolean makeVisible, String url, String html) {
        this.owner = nativeView;
        this.visible = autoHide;
        this.width = width;
        this.height = height;
        this.layer = layer;
        this.x = x;
        this.y = y;
        this.activity = activity;
        this.reload = makeVisible;
        this.url = url;
        this.html = html;
    }

    @Override
    public void run() {
        if (this.owner.destroyed) {
            return;
        }
        // Hidden or zero-sized requests create nothing; once the view exists, every request is
        // processed.
        if (this.owner.webView != null || (this.visible && this.width != 0.0f && this.height != 0.0f)) {
            if (this.owner.parentLayout == null) {
                this.owner.parentLayout = FieldRegistry.getParentView(this.layer);
            }
            Rect bounds = this.owner.computeBounds(this.owner.parentLayout, this.x, this.y, this.width, this.height);
            boolean needsRefresh = false;
            if (this.owner.webView == null) {
                // The web view keeps this task so that its back-key handler can queue an event for
                // the owner's viewId.
                this.owner.webView = new BackKeyWebView(this, this.activity);
                this.owner.webView.setLayoutParams(new OverlayView.AbsoluteLayoutParams(bounds.left, bounds.top, bounds.width(), bounds.height()));
                this.owner.parentLayout.addView(this.owner.webView);
                needsRefresh = true;
            } else {
                needsRefresh = this.owner.applyBounds(this.owner.webView, bounds);
            }
            // The reload flag forces a redraw even when nothing else changed.
            boolean webViewNeedsReload = this.reload;
            // TextUtils.equals accepts nulls; a change to either the url or the html starts a
            // fresh load after clearing the cache and history.
            if (!(TextUtils.equals(this.url, this.owner.loadedUrl) && TextUtils.equals(this.html, this.owner.loadedContent))) {
                this.owner.webView.clearCache(true);
                this.owner.webView.clearHistory();
                this.owner.loadedUrl = this.url;
                this.owner.loadedContent = this.html;
                // A non-empty url wins over html. A url starting with http, which includes https,
                // is loaded directly, and anything else as a file under the monkey asset folder.
                // An empty url loads the html string with that folder as base, so its relative
                // links resolve there.
                if (this.url.length() > 0) {
                    if (this.url.startsWith("http")) {
                        this.owner.webView.loadUrl(this.url);
                    } else {
                        this.owner.webView.loadUrl("file:///android_asset/monkey/" + this.url);
                    }
                } else {
                    this.owner.webView.loadDataWithBaseURL("file:///android_asset/monkey/", this.html, "text/html", "UTF-8", null);
                }
                webViewNeedsReload = true;
                needsRefresh = true;
            }
            if (needsRefresh) {
                this.owner.webView.setInitialScale(1);
                this.owner.webView.getSettings().setJavaScriptEnabled(true);
                this.owner.webView.getSettings().setLoadWithOverviewMode(true);
                this.owner.webView.getSettings().setUseWideViewPort(true);
                this.owner.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                this.owner.webView.setScrollbarFadingEnabled(false);
                this.owner.webView.requestLayout();
                // Layer type 1 is View.LAYER_TYPE_SOFTWARE.
                this.owner.webView.setLayerType(1, null);
            }
            if (webViewNeedsReload || needsRefresh) {
                this.owner.webView.refreshDrawableState();
                this.owner.webView.invalidate();
            }
            if (this.visible != this.owner.visible) {
                this.owner.visible = this.visible;
                this.owner.webView.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
