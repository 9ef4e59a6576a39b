package im.getsocial.sdk.chat;

import im.getsocial.sdk.core.resources.entities.InternalUser;

import java.util.List;

/**
 * A named room any user can join. Public rooms sort before private rooms without messages.
 */
public class PublicChatRoom extends ChatRoom {

    private final String name;
    private boolean canSubscribe = true;

    protected PublicChatRoom(List<InternalUser> participants, String name, String topic) {
        super(participants, topic);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isCanSubscribe() {
        return canSubscribe;
    }

    public void setCanSubscribe(boolean canSubscribe) {
        this.canSubscribe = canSubscribe;
    }

    @Override
    protected int getPriority() {
        return 1;
    }
}
