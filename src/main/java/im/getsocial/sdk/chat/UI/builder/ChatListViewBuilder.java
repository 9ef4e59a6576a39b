package im.getsocial.sdk.chat.UI.builder;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.builder.OnContentViewListener;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.strings.Localisation;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list of the user's private conversations; picking one opens it.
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
        final ContentView view = new ContentView(context);
        view.setTitle(getTitle() != null ? getTitle() : Localisation.getLanguageStrings().ChatListTitle);
        final ListView listView = new ListView(context);
        view.setContent(listView);
        view.setLoading(true);
        GetSocialChat.getInstance().getPrivateRooms(new OperationCallback<List<PrivateChatRoom>>() {
            @Override
            public void onSuccess(final List<PrivateChatRoom> rooms) {
                view.setLoading(false);
                List<String> lines = new ArrayList<>();
                for (PrivateChatRoom room : rooms) {
                    String name = room.getOtherParticipant() == null ? "" : room.getOtherParticipant().getDisplayName();
                    String last = room.getLastMessage() == null || room.getLastMessage().getContent() == null ? ""
                            : ": " + room.getLastMessage().getContent().getText();
                    lines.add((room.isUnread() ? "* " : "") + name + last);
                }
                if (lines.isEmpty()) {
                    lines.add(Localisation.getLanguageStrings().ChatListPlaceholderTitle);
                }
                listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, lines));
                listView.setOnItemClickListener((parent, item, position, id) -> {
                    if (position < rooms.size()) {
                        ChatViewBuilder.constructWithChatRoom(rooms.get(position)).show();
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                view.setLoading(false);
            }
        });
        onContentViewListener.onContentView(view);
    }
}
