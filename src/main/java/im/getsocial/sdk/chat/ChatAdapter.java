/*
 * Feeds a list view with one row per chat room. It starts from a copy of the chat manager's
 * private rooms, and setChatRooms can later replace that list. getView fills a ChatListRow from
 * the room's other participant or public name, its last text message, a presence looked up by user
 * guid, and a read or unread background color. Each row stores its room as a tag, so the shared
 * avatar click handler can go from the clicked avatar up to its row and open that participant's
 * profile.
 */
package im.getsocial.sdk.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.getsocial.sdk.chat.UI.components.ChatListRow;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.components.AvatarView;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.resources.PresenceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter implements View.OnClickListener {

  /**
   * Rooms are shown by position; setChatRooms replaces this list as a whole rather than copying
   * into it.
   */
  private List<PrivateChatRoom> chatRooms = new ArrayList<>();
  /**
   * Presence per participant guid; a guid missing from the map is shown as offline.
   */
  private Map<String, PresenceType> presences = new HashMap<>();

  public ChatAdapter() {
    // Copies the manager's rooms into this adapter's own list, so later changes to the manager's
    // list are not seen until setChatRooms is called.
    if (ChatManager.getInstance().getPrivateChatRooms().size() > 0) {
      chatRooms.addAll(ChatManager.getInstance().getPrivateChatRooms());
    }
  }

  @Override
  public int getCount() {
    return chatRooms.size();
  }

  @Override
  public ChatRoom getItem(final int position) {
    return chatRooms.get(position);
  }

  @Override
  public long getItemId(final int position) {
    // Every row reports id 0, so rows cannot be told apart by id.
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ChatListRow row;

    // The avatar listener is attached only when a row is first built; recycled rows already carry
    // it.
    if (convertView == null) {
      row = new ChatListRow(parent.getContext());
      row.setAvatarClickListener(this);
    } else {
      row = (ChatListRow) convertView;
    }

    ChatRoom chatRoom = getItem(position);
    // onClick reads this tag back to find which room's avatar was tapped.
    row.setTag(chatRoom);
    ChatMessage lastMessage = chatRoom.getLastMessage();
    if (chatRoom instanceof PrivateChatRoom) {
      PrivateChatRoom privateChatRoom = (PrivateChatRoom) chatRoom;
      row.setUsername(privateChatRoom.getOtherParticipant().getDisplayName());
      row.setAvatar(privateChatRoom.getOtherParticipant().getAvatarUrl());
      PresenceType presence = presences.containsKey(privateChatRoom.getOtherParticipant().getGuid())
          ? presences.get(privateChatRoom.getOtherParticipant().getGuid())
          : PresenceType.OFFLINE;
      row.setPresence(presence);
      // Date and preview are set only when the last message carries text; typing or presence
      // messages give no preview.
      if (lastMessage != null && lastMessage.getContent().hasText()) {
        row.setDate(lastMessage.getTimestamp().getTime());
        row.setLastMessage(lastMessage.getContent().getText());
      }
    } else if (chatRoom instanceof PublicChatRoom) {
      PublicChatRoom publicChatRoom = (PublicChatRoom) chatRoom;
      row.setUsername(publicChatRoom.getName());
      if (lastMessage != null && lastMessage.getContent().hasText()) {
        row.setDate(lastMessage.getTimestamp().getTime());
        row.setLastMessage(lastMessage.getContent().getText());
      }
    }

    // Background colors come from configuration keys named for notification list items.
    if (chatRoom.isUnread()) {
      row.setBackgroundColor(
          GetSocial.getConfiguration().getColor("notification-list-item.bg-color-unread"));
    } else {
      row.setBackgroundColor(
              GetSocial.getConfiguration().getColor("notification-list-item.bg-color-read"));
    }

    return row;
  }

  @Override
  public void onClick(final View view) {
    if (isClickedOnAvatarView(view)) {
      // The avatar's parent is the row, and getView set the row's tag to its room.
      ChatListRow parent = (ChatListRow) view.getParent();
      User other = ((PrivateChatRoom) parent.getTag()).getOtherParticipant();
      GetSocial.getInstance().onUserAvatarClickIntent(other);
    }
  }

  public List<PrivateChatRoom> getChatRooms() {
    return chatRooms;
  }

  public void setChatRooms(final List<PrivateChatRoom> chatRooms) {
    // A null argument empties the current list instead of storing null, so getCount keeps working
    // and returns 0.
    if (chatRooms == null) {
      this.chatRooms.clear();
    } else {
      // A non-null list is kept by reference, so the caller and this adapter share its contents.
      this.chatRooms = chatRooms;
    }
    // notify change
    notifyDataSetChanged();
  }

  public Map<String, PresenceType> getPresences() {
    return presences;
  }

  public void setPresences(final Map<String, PresenceType> presences) {
    // As with rooms, null empties the map, so every participant then shows as offline.
    if (presences == null) {
      this.presences.clear();
    } else {
      this.presences = presences;
    }

    // notify change
    notifyDataSetChanged();
  }

  /**
   * True only for an AvatarView whose direct parent is a ChatListRow.
   */
  private boolean isClickedOnAvatarView(View view) {
    return view instanceof AvatarView
        && view.getParent() != null
        && view.getParent() instanceof ChatListRow;
  }
}
