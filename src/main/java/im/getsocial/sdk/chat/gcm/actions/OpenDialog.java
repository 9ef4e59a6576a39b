/*
 * Notification action that opens the chat view for one room topic. readArgs takes the topic from
 * the first argument and rejects an empty argument list, and perform builds and shows the chat
 * view for that topic.
 */
package im.getsocial.sdk.chat.gcm.actions;

import im.getsocial.sdk.chat.UI.builder.ChatViewBuilder;
import im.getsocial.sdk.core.gcm.NotificationAction;

public class OpenDialog extends NotificationAction {

    private String roomTopic;

    public OpenDialog(String action, String... actionArgs) {
        super(action, actionArgs);
    }

    @Override
    protected void readArgs(String... args) {
        // Arguments after the first are ignored.
        if (args.length > 0) {
            roomTopic = args[0];
        } else {
            throw new IllegalArgumentException("Dialog ID expected.");
        }
    }

    @Override
    public void perform() {
        ChatViewBuilder.constructWithChatRoomTopic(roomTopic).show();
    }
}
