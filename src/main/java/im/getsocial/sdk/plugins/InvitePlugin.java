/*
 * Subclasses implement inviteFriends, which receives the subject, text, referral data and image as
 * arguments. The three stored values hold the provider's configured invite subject, text and image
 * address for whoever builds those arguments. They stay null until their setters are called.
 */
package im.getsocial.sdk.plugins;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A plugin that sends invites through one channel, with the subject, text and image the game's
 * invite provider configured.
 */
public abstract class InvitePlugin extends Plugin {
    private String inviteSubject;
    private String inviteText;
    private String inviteImageUrl;

    /**
     * SMSInvitePlugin calls onClicked after every attempt and onError when the activity cannot be
     * started. onComplete and onCancel are left to plugins that can learn the outcome.
     */
    public interface InviteFriendsObserver {
        void onClicked();

        void onComplete(String inviteId, List<String> invitedFriendsProviderIds);

        void onError(Exception e);

        void onCancel();
    }

    public abstract void inviteFriends(Context context, String subject, String text, String referralData, Bitmap image, InviteFriendsObserver observer);

    public String getInviteSubject() { return inviteSubject; }
    public void setInviteSubject(String inviteSubject) { this.inviteSubject = inviteSubject; }
    public String getInviteText() { return inviteText; }
    public void setInviteText(String inviteText) { this.inviteText = inviteText; }
    public String getInviteImageUrl() { return inviteImageUrl; }
    public void setInviteImageUrl(String inviteImageUrl) { this.inviteImageUrl = inviteImageUrl; }
}
