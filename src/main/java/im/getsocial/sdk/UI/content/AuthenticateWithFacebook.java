/*
 * Shows the Facebook OAuth login dialog in a full-size WebView and watches each URL the page moves
 * to for the redirect address. From that address it pulls out the access token and passes it to
 * GetSocial.getInstance().verifyUserIdentity under the "facebook" provider. The result of that
 * check, a load error, a missing token or the view being detached before it closes is reported
 * through the observer given to the constructor, and the view then steps back with previous(). The
 * isClosing flag, set by close(), stops later results from being reported.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.GetSocialApiException;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.core.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ViewConstructor")
public class AuthenticateWithFacebook extends ContentView {
    /**
     * URLs starting with this prefix end the login: shouldOverrideUrlLoading keeps the WebView
     * from loading them and handleUrl reads the token from them.
     */
    private static final String REDIRECT_URI = "http://www.redirect.example/";
    private static final String CLIENT_ID = "YOUR_FACEBOOK_APP_ID";
    WebView webView;
    /**
     * Last URL handled; handleUrl skips a URL equal to it, since both the page client and the
     * progress callback pass addresses in.
     */
    private String currentUrl = "";
    /**
     * Latest page progress, 0 to 100, read again by the delayed runnable to see whether a new load
     * has started since.
     */
    int progress = 0;
    /**
     * Set by close(); once true, late identity results and the detach callback no longer report to
     * the observer.
     */
    private boolean isClosing = false;
    private AuthPlugin.VerifyIdentityObserver callback;

    public AuthenticateWithFacebook(Context context, final AuthPlugin.VerifyIdentityObserver callback) {
        super(context);
        this.callback = callback;
        setTitle("");

        // Clearing all cookies means an earlier Facebook session is not reused, so the dialog asks
        // for a login each time this view is built.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();

        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // response_type=token makes the dialog put the access token into the redirect URL; the
        // redirect address is encoded because it is itself a query value.
        webView.loadUrl("https://www.facebook.com/dialog/oauth?" + "scope=email,user_friends&response_type=token&client_id=" + CLIENT_ID + "&redirect_uri=" + Uri.encode(REDIRECT_URI));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load failure, on any page of the flow, ends the login with an error.
                closeWithException(new GetSocialApiException("Could not connect to Facebook!", -1));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(url);
                // Returning true for the redirect prefix keeps the WebView from fetching that
                // address; other links load as usual.
                return url.startsWith(REDIRECT_URI);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int _progress) {
                progress = _progress;
                // Below 100 the loading indicator stays on; at 100 the view is scrolled down one
                // pixel and, 100 ms later, back to the top.
                if (progress < 100) {
                    setLoading(true);
                } else {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.scrollTo(0, 1);
                        }
                    });
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.scrollTo(0, 0);
                            // If another load started within those 100 ms, progress is below 100
                            // again, so the indicator stays on.
                            setLoading(progress != 100);
                        }
                    }, 100);
                }
                // The current URL is checked on every progress step as well as in
                // shouldOverrideUrlLoading; the currentUrl test keeps the same URL from being
                // handled twice.
                handleUrl(webView.getUrl());
            }
        });

        addStaticView(webView);
    }

    final void handleUrl(String url) {
        if (url != null && !url.equals(currentUrl)) {
            currentUrl = url;
            if (url.startsWith(REDIRECT_URI)) {
                // Blanks the page so the redirect target's content is not shown.
                webView.loadData("", "text/plain", null);
                // The access token is passed back as a parameter of the redirect URL
                Matcher m = Pattern.compile("access_token=(\\S+?)&").matcher(url);
                if (m.find()) {
                    String token = m.group(1);

                    GetSocial.getInstance().verifyUserIdentity("facebook", AuthPluginUtils.createMap("", token, "", -1L), new AuthPlugin.VerifyIdentityObserver() {
                        @Override
                        public void onComplete() {
                            // Skips reporting if the view has already closed, for example because
                            // it was detached before verification answered.
                            if (!isClosing) {
                                closeWithSuccess();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (!isClosing) {
                                closeWithException(e);
                            }
                        }
                    });
                } else {
                    Log.e("matcher error", url);
                    closeWithException(new GetSocialApiException("matcher error", -1));
                }
            }
        }
    }

    final void closeWithException(Exception e) {
        callback.onError(e);
        close();
    }

    final void closeWithSuccess() {
        callback.onComplete();
        close();
    }

    /**
     * Steps back to the previous content view and sets isClosing, which silences the identity
     * callbacks and onDetachedFromWindow from then on.
     */
    protected void close() {
        previous();
        isClosing = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the view before any result, such as by going back, is reported to the observer
        // as a cancellation.
        if (!isClosing) {
            closeWithException(new GetSocialApiException("User canceled login.", -1));
        }
    }
}
