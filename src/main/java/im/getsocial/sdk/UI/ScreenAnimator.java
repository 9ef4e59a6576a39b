/*
 * Builds the enter and exit animations for a screen's panel from the "window" animation style in
 * the configuration. Style 1 zooms from nothing around the window centre, and style 2 fades. Any
 * other value combines a fade, a zoom from half size and a rise from a quarter of the panel's
 * height below. The background always fades in or out over 333 ms. The same Animation objects are
 * reused for every animateIn and animateOut call, and each call replaces the panel animation's
 * listener.
 */
package im.getsocial.sdk.UI;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import im.getsocial.sdk.GetSocial;

public class ScreenAnimator {
    /**
     * Milliseconds; used for the panel animations built in the constructor and always for the
     * background fades.
     */
    private final static int DEFAULT_DURATION = 333; //ms
    /**
     * Style codes compared with the configured value; any other value takes the default branch.
     */
    private final static int ANIMATION_STYLE_ZOOM = 1;
    private final static int ANIMATION_STYLE_FADE = 2;
    private Animation animationIn;
    private Animation animationOut;
    private Animation backgroundAnimationIn;
    private Animation backgroundAnimationOut;

    /**
     * Used only to place the scale pivot at the window centre.
     */
    private int windowWidth;
    private int windowHeight;

    /**
     * Hold the last values chosen by setAnimation; they are read only inside it.
     */
    private float alphaFrom;
    private float alphaTo;
    private float scaleFromX;
    private float scaleToX;
    private float scaleFromY;
    private float scaleToY;
    private float pivotX;
    private float pivotY;
    private float translateFromX;
    private float translateToX;
    private float translateFromY;
    private float translateToY;

    public ScreenAnimator(int windowWidth, int windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;

        // The style is read once, so a later configuration change affects only animators built
        // after it.
        setAnimation(GetSocial.getInstance().getConfiguration().getAnimationStyle("window"), DEFAULT_DURATION);
    }

    public void setAnimation(int animationStyle, int duration) {
        switch (animationStyle) {
            case ANIMATION_STYLE_ZOOM:
                scaleFromX = 0;
                scaleToX = 1f;
                scaleFromY = 0;
                scaleToY = 1f;
                // Integer division happens before widening to float: a 1081x1920 window gives
                // pivot (540, 960).
                pivotX = windowWidth / 2;
                pivotY = windowHeight / 2;

                animationIn = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, pivotX, pivotY);
                animationIn.setDuration(duration);
                animationIn.setInterpolator(new DecelerateInterpolator());

                // The exit reverses the entry, with an accelerating curve instead of a
                // decelerating one.
                animationOut = new ScaleAnimation(scaleToX, scaleFromX, scaleToY, scaleFromY, pivotX, pivotY);
                animationOut.setDuration(duration);
                animationOut.setInterpolator(new AccelerateInterpolator());
                break;

            case ANIMATION_STYLE_FADE:
                alphaFrom = 0;
                alphaTo = 1f;
                animationIn = new AlphaAnimation(alphaFrom, alphaTo);
                animationIn.setDuration(duration);
                animationIn.setInterpolator(new AccelerateDecelerateInterpolator());
                animationOut = new AlphaAnimation(alphaTo, alphaFrom);
                animationOut.setDuration(duration);
                animationOut.setInterpolator(new AccelerateDecelerateInterpolator());
                break;

            default:
                alphaFrom = 0;
                alphaTo = 1f;
                AlphaAnimation fadeIn = new AlphaAnimation(alphaFrom, alphaTo);
                fadeIn.setDuration(duration);
                fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());

                scaleFromX = 0.5f;
                scaleToX = 1f;
                scaleFromY = 0.5f;
                scaleToY = 1f;
                pivotX = windowWidth / 2;
                pivotY = windowHeight / 2;
                ScaleAnimation scaleAnimationIn = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, pivotX, pivotY);
                scaleAnimationIn.setInterpolator(new DecelerateInterpolator());

                translateFromX = 0;
                translateToX = 0;
                translateFromY = 0.25f;
                translateToY = 0;
                // RELATIVE_TO_SELF makes 0.25 a quarter of the view's own height: a panel 800 tall
                // starts 200 px lower and rises into place.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, translateFromX, Animation.RELATIVE_TO_SELF, translateToX, Animation.RELATIVE_TO_SELF, translateFromY, Animation.RELATIVE_TO_SELF, translateToY);

                // Passing false lets each child keep its own interpolator. The duration set on the
                // set is applied to the children, which is why the scale and translate get none of
                // their own.
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.setDuration(duration);
                animationSet.addAnimation(fadeIn);
                animationSet.addAnimation(scaleAnimationIn);
                animationSet.addAnimation(translateAnimation);

                animationIn = animationSet;

                AlphaAnimation fadeOut = new AlphaAnimation(alphaTo, alphaFrom);
                fadeOut.setDuration(duration);
                fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());

                ScaleAnimation scaleAnimationOut = new ScaleAnimation(scaleToX, scaleFromX, scaleToY, scaleFromY, pivotX, pivotY);
                scaleAnimationOut.setInterpolator(new AccelerateInterpolator());

                // The exit moves the panel back down by a quarter of its height while it fades and
                // shrinks to half size.
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, translateToX, Animation.RELATIVE_TO_SELF, translateFromX, Animation.RELATIVE_TO_SELF, translateToY, Animation.RELATIVE_TO_SELF, translateFromY);

                animationSet = new AnimationSet(false);
                animationSet.setDuration(duration);
                animationSet.addAnimation(fadeOut);
                animationSet.addAnimation(scaleAnimationOut);
                animationSet.addAnimation(translateAnimation);

                animationOut = animationSet;
                break;
        }

        // The background fades are built for every style and always use DEFAULT_DURATION, not the
        // duration passed in.
        this.backgroundAnimationIn = new AlphaAnimation(0, 1);
        backgroundAnimationIn.setDuration(DEFAULT_DURATION);
        backgroundAnimationIn.setInterpolator(new AccelerateDecelerateInterpolator());
        this.backgroundAnimationOut = new AlphaAnimation(1, 0);
        backgroundAnimationOut.setDuration(DEFAULT_DURATION);
        backgroundAnimationOut.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void animateIn(View root, View content) {
        animateIn(root, content, null);
    }

    public void animateIn(View root, View content, Animation.AnimationListener animationListener) {
        // Only the panel animation carries the listener. Passing null clears a listener left by an
        // earlier call on the shared animation.
        animationIn.setAnimationListener(animationListener);
        root.startAnimation(backgroundAnimationIn);
        content.startAnimation(animationIn);
    }

    public void animateOut(View root, View content) {
        animateOut(root, content, null);
    }

    public void animateOut(View root, View content, Animation.AnimationListener animationListener) {
        animationOut.setAnimationListener(animationListener);
        // Background and panel start together.
        root.startAnimation(backgroundAnimationOut);
        content.startAnimation(animationOut);
    }
}
