/*
 * Fills a Configuration with one fixed set of named values: colors, text styles, dimensions, an
 * aspect ratio, a window animation and a flag. Each value is keyed by a string the UI later reads
 * back, and some keys share a name across kinds, such as "divider" and "header" as both a color
 * and a dimension. The single method wraps every setter call in one transaction on the given
 * Configuration. Older flat names come first, then the same elements under "element.property"
 * names with matching values.
 */
package im.getsocial.sdk.UI;

import android.graphics.Typeface;

import im.getsocial.sdk.GetSocial;

/**
 * The SDK's default look: the colors, text styles, dimensions and window animation the UI reads
 * by name, loaded into a cleared Configuration before the game's own settings.
 */
class DefaultConfiguration {
    /**
     * Shared colors in Android's 0xAARRGGBB form, all fully opaque (alpha FF); reused below so
     * related keys stay in step.
     */
    private static final int TEXT = 0xFF333333;
    private static final int TEXT_LIGHT = 0xFF999999;
    private static final int ACCENT = 0xFF2E9BD6;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Every setter call sits between beginTransaction and endTransaction; dropping the end call
     * would leave the transaction open on the passed Configuration.
     */
    static void load(Configuration configuration) {
        configuration.beginTransaction();

        configuration.setColor("divider", 0xFFDDDDDD);
        configuration.setColor("errorBackground", 0xFFFDECEC);
        configuration.setColor("errorBorder", 0xFFE05050);
        // Alpha F0 is 240 of 255, so the floating surface is about 94% opaque white.
        configuration.setColor("float", 0xF0FFFFFF);
        configuration.setColor("inputBackground", WHITE);
        configuration.setColor("inputBorder", 0xFFCCCCCC);
        configuration.setColor("listItemEven", WHITE);
        configuration.setColor("listItemOdd", 0xFFF7F7F7);
        configuration.setColor("listItemRead", WHITE);
        configuration.setColor("listItemUnread", 0xFFE8F4FB);
        // Alpha 0x99 is 153 of 255: a black overlay about 60% opaque behind modal content.
        configuration.setColor("modal", 0x99000000);
        configuration.setColor("segmentNormal", WHITE);
        configuration.setColor("segmentSelected", ACCENT);
        // Selected segments, their border, call-to-action buttons and the header all use ACCENT,
        // so changing the constant recolours them together.
        configuration.setColor("segmentedControlBorderColor", ACCENT);
        configuration.setColor("callToActionButtonNormal", ACCENT);
        configuration.setColor("callToActionButtonPressed", 0xFF1F7BB0);
        configuration.setColor("buttonNormal", 0xFFEEEEEE);
        configuration.setColor("buttonPressed", 0xFFCCCCCC);
        configuration.setColor("header", ACCENT);
        configuration.setColor("window", WHITE);

        // Arguments are name, typeface, size and color; the pressed call-to-action and post-button
        // colors below share the darker 0xFF1F7BB0.
        configuration.setTextStyle("activityCallToAction", Typeface.DEFAULT_BOLD, 12, WHITE);
        configuration.setTextStyle("badge", Typeface.DEFAULT_BOLD, 10, WHITE);
        configuration.setTextStyle("callToAction", Typeface.DEFAULT_BOLD, 14, WHITE);
        configuration.setTextStyle("content", Typeface.DEFAULT, 13, TEXT);
        configuration.setTextStyle("entity", Typeface.DEFAULT_BOLD, 13, TEXT);
        // The error text uses the same red as the "errorBorder" color, so the message matches its
        // box.
        configuration.setTextStyle("error", Typeface.DEFAULT, 12, 0xFFE05050);
        configuration.setTextStyle("header", Typeface.DEFAULT_BOLD, 16, WHITE);
        configuration.setTextStyle("input", Typeface.DEFAULT, 13, TEXT);
        configuration.setTextStyle("link", Typeface.DEFAULT, 12, ACCENT);
        configuration.setTextStyle("myChatNormal", Typeface.DEFAULT, 13, WHITE);
        // Own chat bubbles get white text and other people's get the dark TEXT color.
        configuration.setTextStyle("theirChatNormal", Typeface.DEFAULT, 13, TEXT);
        configuration.setTextStyle("overscroll", Typeface.DEFAULT, 12, TEXT_LIGHT);
        configuration.setTextStyle("placeholderContent", Typeface.DEFAULT, 13, TEXT_LIGHT);
        configuration.setTextStyle("placeholderTitle", Typeface.DEFAULT_BOLD, 15, TEXT);
        configuration.setTextStyle("segmentNormal", Typeface.DEFAULT_BOLD, 12, ACCENT);
        configuration.setTextStyle("timestamp", Typeface.DEFAULT, 10, TEXT_LIGHT);

        // Plain numbers; Input reads "divider" through a Scaler, so these are scaled when they are
        // used.
        configuration.setDimension("backButtonMarginLeft", 4);
        configuration.setDimension("backButtonMarginTop", 4);
        configuration.setDimension("closeButtonMarginRight", 4);
        configuration.setDimension("closeButtonMarginTop", 4);
        configuration.setDimension("callToActionTextYOffsetNormal", 0);
        configuration.setDimension("callToActionTextYOffsetPressed", 1);
        // The content's top margin equals the 44 given to "header" below, so content starts just
        // under the header.
        configuration.setDimension("contentMarginTop", 44);
        configuration.setDimension("contentMarginBottom", 0);
        configuration.setDimension("contentMarginLeft", 0);
        configuration.setDimension("contentMarginRight", 0);
        configuration.setDimension("divider", 1);
        configuration.setDimension("header", 44);
        configuration.setDimension("segmentedControlBorderRadius", 4);
        configuration.setDimension("segmentedControlBorderSize", 1);
        configuration.setDimension("titleMarginTop", 0);

        // The current SDK's elements, by their design names (element.property).
        configuration.setColor("divider.bg-color", 0xFFDDDDDD);
        // Mirrors the flat "divider" dimension (1) and color, so old and new names draw the same
        // divider.
        configuration.setDimension("divider.height", 1);
        configuration.setColor("input-field.bg-color", WHITE);
        configuration.setColor("input-field.border-color", 0xFFCCCCCC);
        configuration.setDimension("input-field.border-size", 1);
        configuration.setDimension("input-field.radius", 4);
        configuration.setColor("input-field.hint-color", TEXT_LIGHT);
        configuration.setTextStyle("input-field.text-style", Typeface.DEFAULT, 13, TEXT);
        // The post button's background images are given as colors, the accent for normal and the
        // darker blue for pressed.
        configuration.setColor("post-button.bg-image-normal", ACCENT);
        configuration.setColor("post-button.bg-image-pressed", 0xFF1F7BB0);

        // Width over height, 16/9 ≈ 1.78; a 320-wide activity image would be 180 high.
        configuration.setAspectRatio("activityImageRatio", 16f / 9f);
        configuration.setAnimationStyle("window", GetSocial.ANIMATION_FADE_AND_SCALE);
        // Off by default; the game's own settings can set it after these defaults.
        configuration.setFlag("enableChatMigration", false);

        configuration.endTransaction();
    }
}
