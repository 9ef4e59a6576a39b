package im.getsocial.sdk.core.strings;

/**
 * The SDK's interface texts. The fields hold English; a language class sets the texts it
 * translates in its constructor and keeps English for the rest.
 */
public class LanguageStrings {
    public String ChatListTitle = "Chats";
    public String ChatListPlaceholderTitle = "No chats yet";
    public String ChatListPlaceholderMessage = "Start a conversation with a friend.";
    public String ChatListDeleteConversationAlertTitle = "Delete conversation";
    public String ChatListDeleteConversationAlertMessageLine1 = "The conversation will be removed from your list.";
    public String ChatListDeleteConversationAlertMessageLine2 = "Do you want to continue?";
    public String ChatListDeleteConversationAlertDelete = "Delete";
    public String DialogAlertCancel = "Cancel";
    public String ConnectionLostTitle = "Connection lost";
    public String ConnectionLostMessage = "Check your internet connection and try again.";
    public String InviteFriends = "Invite friends";
    public String ProfileSendChatMessageButton = "Send message";
    public String PresenceOnline = "Online";
    public String PresenceOffline = "Offline";
}
