/*
 * A Plugin with a settable title that sends an invite, with a subject, text and image, through its
 * channel. It reports back through an InviteFriendsObserver: a click, completion with the invite
 * id and the invited friends' provider ids, an error, or a cancel.
 */
package im.getsocial.sdk.core.plugins;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A channel the user can invite friends through, offered by the smart invite screen.
 */
public abstract class InvitePlugin extends Plugin {

    public interface InviteFriendsObserver {
        void onClicked();

        void onComplete(String inviteId, List<String> invitedFriendsProviderIds);

        void onError(Exception exception);

        void onCancel();
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract void inviteFriends(Context context, String subject, String text, String imageUrl, Bitmap image,
                                       InviteFriendsObserver observer);
}
