/*
 * A TextView in the "link" style showing a comment count followed by the localised comments title.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.strings.Localisation;

/**
 * The comments counter link of an activity row.
 */
public class Comments extends TextView {
    public Comments(Context context) {
        super(context);
        Utilities.setTextStyle(this, GetSocial.getInstance().getConfiguration().getTextStyle("link"));
    }

    public void setCommentsCount(int count) {
        // For 3 this shows "3 " plus CommentsTitle; every count, 1 and 0 included, uses the same
        // title.
        setText(count + " " + Localisation.getStrings().CommentsTitle);
    }
}
