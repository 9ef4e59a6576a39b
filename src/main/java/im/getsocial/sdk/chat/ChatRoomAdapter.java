/*
 * Feeds a list view with a room's text messages, one ChatRow per message. Only messages with text
 * content enter the list, whether they are added one at a time with handleTextMessage or all at
 * once with setMessages. Messages from others show the sender's avatar, name and time. Tapping
 * that avatar opens the sender's profile, and a long press is passed to an optional listener.
 * Messages sent by the signed-in user show only the time.
 */
package im.getsocial.sdk.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.getsocial.sdk.chat.UI.components.ChatRow;
import im.getsocial.sdk.chat.UI.components.ChatStatusRow;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.resources.entities.InternalUser;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomAdapter extends BaseAdapter {

  private List<ChatMessage> messages = new ArrayList<>();

  public ChatRoomAdapter() {
  }

  @Override
  public int getCount() {
    return messages.size();
  }

  @Override
  public ChatMessage getItem(final int position) {
    return messages.get(position);
  }

  public ChatMessage getTextMessage(int position) {
      // Returns null when the position is past the end, or when the message at that position has
      // no text.
      return position >= getCount() ? null : messages.get(position).getContent().hasText() ? messages.get(position) : null;
  }

  @Override
  public long getItemId(final int position) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    ChatRow component;
    // A recycled ChatStatusRow cannot be cast to a ChatRow, so a new row is built in its place.
    if (convertView == null || convertView instanceof ChatStatusRow) {
      component = new ChatRow(parent.getContext());
    } else {
      component = (ChatRow) convertView;
    }

    final ChatMessage message = getItem(position);
    if (!message.wasSentByMe()) {
      component.setAvatar(message.getSender().getAvatarUrl());
      component.setDate(message.getSender().getDisplayName(), message.getTimestamp().getTime());
      // Listeners are created on each call and capture this position's message, so a recycled row
      // opens the profile of the message it now shows.
      component.setAvatarClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // make sure the clicked avatar opens the right profile
          User user =
              new User(new InternalUser(message.getSender().getGuid(), message.getSender()
                  .getDisplayName(), message.getSender().getAvatarUrl(), message.getSender()
                  .getAllIdentities()));

          GetSocial.getInstance().onUserAvatarClickIntent(user);
        }
      });

      component.setAvatarLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
          if (chatRoomAdapterListener != null) {
            chatRoomAdapterListener.avatarLongClicked(message.getSender());
          }
          // Returning true consumes the long press even when no listener is set.
          return true;
        }
      });

    } else {
      component.setDate(null, message.getTimestamp().getTime());
    }

    // The layout is switched between own and others' messages before the content is set.
    component.updateMessageView(message.wasSentByMe());
    component.setMessage(message);
    return component;
  }

  public void setMessages(final List<ChatMessage> messages) {
    // The list is cleared and refilled in place. handleTextMessage notifies once per text message,
    // then one more notification follows.
    this.messages.clear();
    for (ChatMessage msg : messages) {
      if (msg.getContent().hasText()) {
        handleTextMessage(msg);
      }
    }
    notifyDataSetChanged();
  }

  public List<ChatMessage> getMessages() {
    return messages;
  }

  public void handleTextMessage(final ChatMessage message) {
    if (message.getContent().hasText()) {
      messages.add(message);
      notifyDataSetChanged();
    }
  }

  /**
   * Optional; while it is null, long presses are consumed with no further action.
   */
  ChatRoomAdapterListener chatRoomAdapterListener;


  public ChatRoomAdapterListener getChatRoomAdapterListener() {
    return chatRoomAdapterListener;
  }

  public void setChatRoomAdapterListener(ChatRoomAdapterListener listener) {
    chatRoomAdapterListener = listener;
  }

  public interface ChatRoomAdapterListener {

    void avatarLongClicked(User user);
  }
}
