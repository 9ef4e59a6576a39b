package im.getsocial.sdk.chat;

import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.resources.entities.InternalUser;

import java.util.List;

/**
 * A conversation between the current user and one other user.
 */
public class PrivateChatRoom extends ChatRoom {

    protected PrivateChatRoom(List<InternalUser> participants, String topic) {
        super(participants, topic);
    }

    public User getOtherParticipant() {
        List<User> others = getOtherParticipants();
        return others.isEmpty() ? null : others.get(0);
    }
}
