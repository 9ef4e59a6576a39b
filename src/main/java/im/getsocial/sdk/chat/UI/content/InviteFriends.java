/*
 * Builds a SmartInvite view tagged with the invite-button source, applies the builder's title if
 * one was set, and passes the view straight to the listener.
 */
package im.getsocial.sdk.chat.UI.content;

import android.content.Context;

import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.builder.OnContentViewListener;
import im.getsocial.sdk.core.UI.content.SmartInvite;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;

/**
 * The smart invite, opened from the chat list's invite button.
 */
public class InviteFriends extends ViewBuilder {

    @Override
    protected void getContentView(Context context, OnContentViewListener onContentViewListener) {
        // Only the source is given here; the other four constructor arguments are left null.
        SmartInvite smartInvite = new SmartInvite(context, null, null, null, null, PluginUtils.Source.InviteButton);
        if (getTitle() != null) {
            smartInvite.setTitle(getTitle());
        }
        onContentViewListener.onContentView(smartInvite);
    }
}
