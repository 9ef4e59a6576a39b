/*
 * Builds the chat list screen. construct returns a new builder, and setTitle returns this
 * builder's own type so calls can be chained. getContentView creates a ChatList and passes it
 * straight to the listener.
 */
package im.getsocial.sdk.chat.UI.builder;

import android.content.Context;

import im.getsocial.sdk.chat.UI.content.ChatList;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.builder.OnContentViewListener;

/**
 * Builds the chat list screen: the user's private conversations; picking one opens it.
 */
public class ChatListViewBuilder extends ViewBuilder {

    protected ChatListViewBuilder() {
    }

    public static ChatListViewBuilder construct() {
        return new ChatListViewBuilder();
    }

    @Override
    public ChatListViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    protected void getContentView(final Context context, final OnContentViewListener onContentViewListener) {
        ChatList chatList = new ChatList(context);
        // The builder's title is applied only when one was set. Otherwise setTitle is never called
        // on the list.
        if (getTitle() != null) {
            chatList.setTitle(getTitle());
        }
        onContentViewListener.onContentView(chatList);
    }
}
