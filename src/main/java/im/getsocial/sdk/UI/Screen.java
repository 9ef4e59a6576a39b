/*
 * Builds a modal window: a full-screen tinted background that closes the screen on its first
 * touch, and a centred panel with a header (back button, title, close button) over a content
 * container. The content is a horizontal LinearLayout of ContentViews, each `width` wide, shifted
 * left by a negative margin so only the last one shows. Adding a page slides the row left and
 * removing pages slides it right. removing and animatingContent block re-entrant removals and
 * touches while these slides run. close plays the ScreenAnimator exit and then asks the controller
 * to remove the screen.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.UI.components.MultiTextView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.util.CompatibilityManager;

import java.util.ArrayList;

public class Screen implements View.OnClickListener {
    /**
     * View ids set on the header, content and buttons; onClick tells the back button from the
     * close button by these ids.
     */
    final static private int ID_HEADER = 1;
    final static private int ID_CONTENT = 2;
    final static private int ID_BACK = 3;
    final static private int ID_CLOSE = 5;
    /**
     * Unscaled header button size, passed through scaler.scale before use.
     */
    final static private int SIZE_HEADER_BUTTON_WIDTH = 33;
    final static private int SIZE_HEADER_BUTTON_HEIGHT = 38;
    
    /**
     * Window size written by LayerView's root on each size change; read when a Screen is built to
     * size the panel and its animator.
     */
    public static int windowWidth;
    public static int windowHeight;

    FrameLayout root;
    private Utilities.Scaler scaler;

    private View background;
    private RelativeLayout screen;
    private RelativeLayout header;
    FrameLayout contentContainer;
    Title title;
    AssetButton backButton;
    private AssetButton closeButton;
    LinearLayout content;

    private ScreenAnimator _animator;

    /**
     * Width of one page: the panel width minus the container's left and right padding. It is also
     * the distance of one slide.
     */
    int width;
    /**
     * True while a close or a removal slide is running; removeContentViews does nothing while it
     * is set.
     */
    boolean removing;
    /**
     * While true the content row swallows every touch, so pages cannot be used during a slide.
     */
    boolean animatingContent;

    /**
     * Field initialisers run before the constructor body, so configuration is ready for the code
     * below.
     */
    Configuration configuration = GetSocial.getInstance().getConfiguration();

    Screen(Activity activity) {
        scaler = new Utilities.Scaler(activity);
        root = new FrameLayout(activity);

        // Background
        background = new View(activity) {
            // Only the first touch closes the screen; later touches are still consumed but do
            // nothing.
            private boolean listen = true;

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (listen) {
                    listen = false;
                    close(true);
                }

                // Returning true consumes every touch, so nothing under the modal receives it.
                return true;
            }
        };
        background.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        background.setBackgroundColor(configuration.getColor("modal"));
        root.addView(background);

        // Screen
        FrameLayout.LayoutParams screenLayoutParams = new FrameLayout.LayoutParams(windowWidth, windowHeight);
        screenLayoutParams.gravity = Gravity.CENTER;
        screen = new RelativeLayout(activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                // For example, a panel 720 wide with paddings of 20 and 20 gives width 680;
                // updatePosition then resizes and realigns the pages.
                width = w - contentContainer.getPaddingLeft() - contentContainer.getPaddingRight();
                updatePosition();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                super.onTouchEvent(event);
                // Consuming touches on the panel stops them from falling through to the background
                // behind it, which would close the screen.
                return true;
            }
        };
        screen.setLayoutParams(screenLayoutParams);
        CompatibilityManager.viewSetBackground(screen, configuration.getDrawable("window"));
        root.addView(screen);

        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, configuration.getDimension("header", scaler));
        header = new RelativeLayout(activity);
        header.setId(ID_HEADER);
        header.setLayoutParams(headerLayoutParams);
        CompatibilityManager.viewSetBackground(header, configuration.getDrawable("header"));

        // BackButton
        RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(scaler.scale(SIZE_HEADER_BUTTON_WIDTH), scaler.scale(SIZE_HEADER_BUTTON_HEIGHT));
        backButtonLayoutParams.leftMargin = configuration.getDimension("backButtonMarginLeft", scaler);
        backButtonLayoutParams.topMargin = configuration.getDimension("backButtonMarginTop", scaler);
        backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton = new AssetButton(activity, "backButtonNormal", "backButtonPressed");
        backButton.setId(ID_BACK);
        backButton.setLayoutParams(backButtonLayoutParams);
        backButton.setContentDescription("Navigation Button");
        backButton.setOnClickListener(this);
        header.addView(backButton);

        // Title
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.topMargin = configuration.getDimension("titleMarginTop", scaler);
        // The title's margins leave room for the buttons on each side, so its centred text stays
        // between them.
        titleLayoutParams.leftMargin = configuration.getDimension("backButtonMarginLeft", scaler) + scaler.scale(SIZE_HEADER_BUTTON_WIDTH);
        titleLayoutParams.rightMargin = configuration.getDimension("closeButtonMarginRight", scaler) + scaler.scale(SIZE_HEADER_BUTTON_WIDTH);
        title = new Title(activity);
        title.setLayoutParams(titleLayoutParams);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(1);
        header.addView(title);

        // CloseButton
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(scaler.scale(SIZE_HEADER_BUTTON_WIDTH), scaler.scale(SIZE_HEADER_BUTTON_HEIGHT));
        closeButtonLayoutParams.topMargin = configuration.getDimension("closeButtonMarginTop", scaler);
        closeButtonLayoutParams.rightMargin = configuration.getDimension("closeButtonMarginRight", scaler);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton = new AssetButton(activity, "closeButtonNormal", "closeButtonPressed");
        closeButton.setId(ID_CLOSE);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setContentDescription("Close Button");
        closeButton.setOnClickListener(this);
        header.addView(closeButton);

        // ContentContainer
        RelativeLayout.LayoutParams contentContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer = new FrameLayout(activity);
        contentContainer.setLayoutParams(contentContainerLayoutParams);
        contentContainer.setPadding(
                configuration.getDimension("contentMarginLeft", scaler),  //left
                configuration.getDimension("contentMarginTop", scaler),    //top
                configuration.getDimension("contentMarginRight", scaler), //right
                configuration.getDimension("contentMarginBottom", scaler) //bottom
        );

        // Content
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Touches are dropped while a slide runs.
        content = new LinearLayout(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (animatingContent) {
                    return true;
                }

                return super.dispatchTouchEvent(event);
            }
        };
        content.setId(ID_CONTENT);
        content.setLayoutParams(contentLayoutParams);
        // Horizontal orientation places the pages side by side, which the margin shift in
        // updatePosition relies on.
        content.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer.addView(content);
        // Initial page width from the static window size; onSizeChanged replaces it once the panel
        // is measured.
        width = windowWidth - contentContainer.getPaddingLeft() - contentContainer.getPaddingRight();

        screen.addView(contentContainer);
        // The header is added after the container, so it is drawn above it.
        screen.addView(header);

        // When all set, start animation
        _animator = new ScreenAnimator(windowWidth, windowHeight);
        _animator.animateIn(background, screen);
    }

    public void onTitleChanged(ContentView sender, String newTitle) {
        // Only the last page, the visible one, may change the title; titles from other pages are
        // ignored.
        if (sender == content.getChildAt(content.getChildCount() - 1)) {
            title.clear();
            title.addText(newTitle, configuration.getTextStyle("header"));
            title.fadeIn(128);
        }
    }

    public void onInternetIsConnectedChanged(boolean connected) {
        int count = content.getChildCount();
        // Every child of content is cast to ContentView, so content must hold only ContentViews.
        for (int i = 0; i < count; i++) {
            ((ContentView) content.getChildAt(i)).onNetworkStateChanged(connected);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ID_BACK:
                GetSocial.getController().removeContentView();
                break;
            case ID_CLOSE:
                close(true);
                break;
        }
    }

    /**
     * The soft keyboard is hidden first, then the exit animation runs. removeScreen(forever) is
     * called only when the animation ends, and removing blocks page removals until then.
     */
    protected void close(final boolean forever) {
        InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        removing = true;

        _animator.animateOut(background, screen, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GetSocial.getController().removeScreen(forever);
                removing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    
    /**
     * Walks the pages from last to first. Only the top page is paused, then each page is
     * destroyed.
     */
    public void onDispose() {
        int count = content.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            ContentView contentView = (ContentView) content.getChildAt(i);
            if (i == count - 1) {
                contentView.pause();
            }
            contentView.onDestroy();
        }
    }

    public void addContentView(final ContentView newContentView) {
        InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        // Keeps at most 20 pages: at 20 the oldest is destroyed and removed, and the margin is
        // recomputed before the new page is added.
        if (content.getChildCount() >= 20) {
            ((ContentView) content.getChildAt(0)).onDestroy();
            content.removeViewAt(0);
            updatePosition();
        }

        newContentView.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(newContentView);

        // The first page appears at once with no slide; later pages pause the previous top page
        // and slide in from the right.
        if (content.getChildCount() == 1) {
            updatePosition();
            newContentView.setScreen(this);
            newContentView.resume();
        } else {
            (((ContentView) content.getChildAt(content.getChildCount() - 2))).pause();
            animatingContent = true;
            // Slides the row left by one page. fillAfter holds the end position until
            // updatePosition moves the margin by the same amount, and only then is the animation
            // cleared, so the row does not jump back.
            TranslateAnimation animation = new TranslateAnimation(0, -width, 0, 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setFillAfter(true);
            animation.setDuration(128);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatingContent = false;
                    updatePosition();
                    content.clearAnimation();
                    // The new page is given the screen and resumed only after the slide ends.
                    newContentView.setScreen(Screen.this);
                    newContentView.resume();
                }
            });
            content.startAnimation(animation);
            // The old title fades over half the slide, 64 ms for a 128 ms slide.
            title.fadeOut(animation.getDuration() / 2);
        }

        // The back button shows only when there is a page to go back to.
        backButton.setVisibility(content.getChildCount() > 1 ? View.VISIBLE : View.GONE);
    }

    public void removeContentView() {
        removeContentViews(1);
    }

    public void removeContentViews(final int count) {
        InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        // The keyboard is hidden even when the call is ignored because another removal or close is
        // running.
        if (removing) {
            return;
        }

        // Removing as many pages as exist, or more, closes the whole screen instead; for example,
        // 2 pages with count 2 close it.
        if (content.getChildCount() <= count) {
            close(true);
        } else {
            removing = true;
            animatingContent = true;
            // Slides right by count pages at 128 ms each: count 3 with width 680 moves 2040 px
            // over 384 ms.
            TranslateAnimation animation = new TranslateAnimation(0, width * count, 0, 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setFillAfter(true);
            animation.setDuration(128 * count);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatingContent = false;
                    // Pages are taken off the end, so the top count pages go and each is paused
                    // and destroyed.
                    for (int i = 0; i < count; i++) {
                        ContentView contentView = (ContentView) content.getChildAt(content.getChildCount() - 1);
                        content.removeViewAt(content.getChildCount() - 1);
                        contentView.pause();
                        contentView.onDestroy();
                    }
                    // The page left on top is resumed and its title replaces the header text.
                    ContentView contentView = (ContentView) content.getChildAt(content.getChildCount() - 1);
                    contentView.resume();
                    backButton.setVisibility(content.getChildCount() > 1 ? View.VISIBLE : View.GONE);
                    updatePosition();
                    content.clearAnimation();

                    title.clear();
                    title.addText(contentView.getTitle(), configuration.getTextStyle("header"));
                    title.fadeIn(128);
                    removing = false;
                }
            });
            content.startAnimation(animation);
            title.fadeOut(animation.getDuration());
        }
    }

    /**
     * Returns every page, from bottom to top, after pausing each. The pages stay children of
     * content.
     */
    public ArrayList<ContentView> extractContent() {
        ArrayList<ContentView> contentViews = new ArrayList<>();
        int count = content.getChildCount();
        for (int i = 0; i < count; i++) {
            ContentView contentView = (ContentView) content.getChildAt(i);
            contentView.pause();
            contentViews.add(contentView);
        }
        return contentViews;
    }

    /**
     * Sets every page to the current width, then shifts the row left by width times (pages - 1) so
     * the last page lines up with the container. For example, 3 pages at 680 give a left margin of
     * -1360. The cast works because content's layout params are FrameLayout.LayoutParams, which
     * carry margins.
     */
    final void updatePosition() {
        int count = content.getChildCount();
        for (int i = 0; i < count; i++) {
            ContentView contentView = (ContentView) content.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = width;
            contentView.setLayoutParams(layoutParams);
        }

        LinearLayout.MarginLayoutParams marginLayoutParams = (LinearLayout.MarginLayoutParams) content.getLayoutParams();
        marginLayoutParams.setMargins(-width * (content.getChildCount() - 1), 0, 0, 0);
        content.setLayoutParams(marginLayoutParams);
    }

    class Title extends MultiTextView {
        /**
         * One pair of fade animations is reused for every call. fillAfter keeps the final alpha,
         * and each call sets the duration before starting.
         */
        private AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        private AlphaAnimation fadeOut;

        public Title(Context context) {
            super(context);

            fadeIn.setFillAfter(true);
            fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setFillAfter(true);
        }

        public void fadeIn(long duration) {
            fadeIn.setDuration(duration);
            startAnimation(fadeIn);
        }

        public void fadeOut(long duration) {
            fadeOut.setDuration(duration);
            startAnimation(fadeOut);
        }
    }
}
