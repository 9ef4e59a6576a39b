/*
 * Builds one user's profile screen synchronously: a ContentView with the avatar at twice the
 * standard size, the display name and a button that opens a private chat with that user. The user
 * is fixed when create() makes the builder. The screen reads the user's name, avatar and guid from
 * it when it is built or tapped.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.chat.UI.builder.ChatViewBuilder;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.components.AvatarView;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.strings.Localisation;

/**
 * Builds a user's profile: avatar, name and a button that starts a private chat with them. The
 * user is known already, so the content is ready as soon as someone listens for it.
 */
public class UserViewBuilder extends ViewBuilder {

    /**
     * Set only by create(); a builder from the bare constructor has none, and getContentView needs
     * one.
     */
    private User user;

    protected UserViewBuilder() {
    }

    public static UserViewBuilder create(User user) {
        UserViewBuilder builder = new UserViewBuilder();
        builder.user = user;
        return builder;
    }

    /**
     * Calls the listener at once, on this thread, before returning; the listener must not be null.
     */
    public UserViewBuilder setOnContentViewListener(OnContentReadyListener<ViewBuilder> listener) {
        listener.onContentReady(this);
        return this;
    }

    @Override
    protected void getContentView(Context context, OnContentViewListener onContentViewListener) {
        ContentView view = new ContentView(context);
        // With no title set, the screen is titled with the user's display name.
        view.setTitle(getTitle() != null ? getTitle() : user.getDisplayName());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        AvatarView avatar = new AvatarView(context);
        avatar.loadFromUrl(user.getAvatarUrl());
        // Width and height are each double the AvatarView defaults.
        layout.addView(avatar, new LinearLayout.LayoutParams(AvatarView.getAvatarWidth() * 2, AvatarView.getAvatarHeight() * 2));
        TextView name = new TextView(context);
        name.setText(user.getDisplayName());
        layout.addView(name);
        Button chat = new Button(context);
        chat.setText(Localisation.getLanguageStrings().ProfileSendChatMessageButton);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat is keyed by the user's guid, read when the button is tapped.
                ChatViewBuilder.constructWithUserId(user.getGuid()).show();
            }
        });
        layout.addView(chat);
        view.setContent(layout);
        // The listener gets the finished view before this method returns.
        onContentViewListener.onContentView(view);
    }
}
