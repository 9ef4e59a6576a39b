/*
 * A view builder that fills a CoreEntityList with the users the session user follows. Picking one
 * opens a private chat. The list is set up from the session user's guid and the screen state,
 * without the invite button, and passed to the listener before the method returns.
 */
package im.getsocial.sdk.chat.UI.content;

import android.content.Context;
import android.view.View;

import im.getsocial.sdk.chat.UI.builder.ChatViewBuilder;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.builder.OnContentViewListener;
import im.getsocial.sdk.core.UI.content.CoreEntityList;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.strings.Localisation;

/**
 * Picks a friend to chat with: the users the current user follows; picking one opens the private
 * chat with them.
 */
public class FriendsList extends ViewBuilder {

    /**
     * FOLLOWED_FRIENDS_TAB is the only enum value, and only it sets the list type. A null state
     * leaves the list on its default type.
     */
    private final ChatScreenState state;

    public FriendsList(ChatScreenState state) {
        this.state = state;
    }

    @Override
    protected void getContentView(Context context, OnContentViewListener onContentViewListener) {
        CoreEntityList list = new CoreEntityList(context);
        // Without a builder title, the list falls back to the localised label of the
        // send-chat-message button.
        list.setTitle(getTitle() != null ? getTitle() : Localisation.getLanguageStrings().ProfileSendChatMessageButton);
        list.setGuid(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
        if (state == ChatScreenState.FOLLOWED_FRIENDS_TAB) {
            list.setListType(GetCoreEntityList.EntityListType.FOLLOWING, false);
        }
        list.setShowInviteButton(false);
        list.setOnCoreEntitySelectedListener(new CoreEntityList.OnCoreEntitySelectedListener() {
            @Override
            public boolean onEntityClick(User selected, View v, CoreEntityList list) {
                // Each pick shows a new chat builder keyed by that user's guid. The private room
                // itself is fetched only when that chat view is built.
                ChatViewBuilder.constructWithUserId(selected.getGuid()).show();
                return false;
            }
        });
        onContentViewListener.onContentView(list);
    }
}
