/*
 * Builds one styled text by appending parts to a single SpannableStringBuilder and setting it
 * again after each change; clear empties it for reuse, and overflowing text ends in an ellipsis.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.widget.TextView;

import im.getsocial.sdk.UI.TextStyle;
import im.getsocial.sdk.Utilities;

/**
 * One line of text made of parts, each in its own text style.
 */
public class MultiTextView extends TextView {
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public MultiTextView(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void clear() {
        text.clear();
        setText(text);
    }

    public void addText(String part, TextStyle textStyle) {
        int start = text.length();
        // A null part adds nothing, so its spans cover an empty range.
        text.append(part == null ? "" : part);
        if (textStyle != null) {
            int end = text.length();
            // EXCLUSIVE_EXCLUSIVE keeps parts appended later from taking on this part's color,
            // size or typeface.
            text.setSpan(new ForegroundColorSpan(textStyle.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The size is the style's size run through Scaler and applied in pixels.
            text.setSpan(new AbsoluteSizeSpan(new Utilities.Scaler(getContext()).scale(textStyle.size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textStyle.getTypeface() != null) {
                text.setSpan(new TypefaceSpan(textStyle.getTypeface()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }
}
