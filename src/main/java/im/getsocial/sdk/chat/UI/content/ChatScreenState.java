package im.getsocial.sdk.chat.UI.content;

/**
 * The tab a chat screen of friends opens on.
 */
public enum ChatScreenState {
    FOLLOWED_FRIENDS_TAB
}
