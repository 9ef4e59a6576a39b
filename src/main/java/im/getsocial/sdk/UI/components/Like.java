package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.widget.ImageView;

import im.getsocial.sdk.GetSocial;

/**
 * The like toggle of an activity row: its image shows whether the player likes the activity.
 */
public class Like extends ImageView {
    private boolean liked;

    public Like(Context context) {
        super(context);
        setLiked(false);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setImageBitmap(GetSocial.getInstance().getConfiguration().getBitmap(liked ? "likeButtonLiked" : "likeButtonNormal"));
    }
}
