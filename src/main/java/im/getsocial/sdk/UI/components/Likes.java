/*
 * A link text showing a like count with the singular or plural label.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.strings.Localisation;

/**
 * The "N likes" link of an activity row.
 */
public class Likes extends TextView {
    private int numberOfLikes;

    public Likes(Context context) {
        super(context);
        Utilities.setTextStyle(this, GetSocial.getInstance().getConfiguration().getTextStyle("link"));
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
        // Only exactly 1 takes the singular label; 0 and any other count, e.g. 5, give "5 "
        // followed by the plural one.
        setText(numberOfLikes + " " + (numberOfLikes == 1 ? Localisation.getStrings().ViewLikeLink : Localisation.getStrings().ViewLikesLink));
    }
}
