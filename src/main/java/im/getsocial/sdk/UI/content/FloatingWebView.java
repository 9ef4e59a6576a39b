/*
 * Shows a page in a full-size web view under the given title, with cookies cleared first. A
 * loading indicator stays on until the page finishes, and a connection-lost placeholder takes the
 * web view's place when loading fails. The inner SafeWebView keeps the back key for itself and
 * uses it to walk back through the page history.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.EmptyView;
import im.getsocial.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class FloatingWebView extends ContentView {

    EmptyView emptyView;
    SafeWebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public FloatingWebView(Context context, String title, String url) {
        super(context);

        setTitle(title);

        // Each page starts without the cookies of earlier web views.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(params);
        addStaticView(frameLayout);

        emptyView = new EmptyView(context);
        emptyView.setVisibility(View.GONE);
        frameLayout.addView(emptyView);
        emptyView.setEmptyImage("placeholderNetwork");
        emptyView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
        emptyView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);

        webView = new SafeWebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Giving the web view focus sends key events, including back, to SafeWebView.onKeyDown.
        webView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
        frameLayout.addView(webView);
        webView.loadUrl(url);
        setLoading(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the placeholder takes the web view's place in the frame.
                emptyView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setLoading(false);
            }
        });
    }

    /**
     * A WebView that handles the back key itself.
     */
    class SafeWebView extends WebView {
        public SafeWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean hijacked;
            // A back press goes one page back when the history allows and is consumed either way,
            // so it does not reach the parent while this view has focus; other keys get the normal
            // WebView handling.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                if (canGoBack()) {
                    goBack();
                }
                hijacked = true;
            } else {
                hijacked = super.onKeyDown(keyCode, event);
            }
            return hijacked;
        }
    }
}
