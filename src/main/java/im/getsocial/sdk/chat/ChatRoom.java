/*
 * Abstract base for public and private rooms. It holds the topic, participants, unread flag, last
 * message, a short message cache, and the state that limits how often typing updates are sent.
 * Sending messages and typing status, marking the room read and paging history all go through the
 * ChatManager singleton. Each of those calls passes a ChatGeneralObserver whose onSuccess or
 * onFailure is forwarded to the caller's optional callback. fromJson builds either subclass from a
 * server room object, choosing by its public flag.
 */
package im.getsocial.sdk.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.chat.observers.ChatGeneralObserver;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ChatRoom {

  /**
   * addMessage keeps this cache to at most 20 entries, oldest first.
   */
  private List<ChatMessage> messages;
  private boolean unread;
  private String topic;
  private List<InternalUser> participants;
  private ChatMessage lastMessage = null;
  /**
   * The last status sent and its send time in whole seconds; together they decide whether
   * setTypingStatus contacts the server.
   */
  private TypingStatus lastTypingStatus;
  private long lastTypingStatusSentTimestamp;

  protected ChatRoom(final List<InternalUser> participants, String topic) {
    messages = new ArrayList<>();
    lastTypingStatus = TypingStatus.NOT_TYPING;
    lastTypingStatusSentTimestamp = 0;

    // Copies the given participants, so later changes to the caller's list do not affect the room.
    this.participants = new ArrayList<>();

    this.participants.addAll(participants);
    this.topic = topic;
  }

  protected void setTopic(final String topic) {
    this.topic = topic;
  }

  public String getTopic() {
    return topic;
  }

  protected void setUnread(final boolean unread) {
    this.unread = unread;
  }

  public boolean isUnread() {
    return unread;
  }

  protected void setLastMessage(final ChatMessage msg) {
    lastMessage = msg;
  }

  public ChatMessage getLastMessage() {
    return lastMessage;
  }

  /**
   * Returns the cached list itself, not a copy.
   */
  protected List<ChatMessage> getMessagesBeforeChatMessage() {
    return messages;
  }

  public void getMessagesBeforeChatMessage(final ChatMessage message, final int limit,
      final OperationCallback<List<ChatMessage>> callback) {
    if (limit <= 0) {
      throw new IllegalArgumentException("Limit should be greater than zero");
    }

    // A null message is passed on as an empty guid.
    getMessagesBeforeChatMessageByGuid(message == null ? "" : message.getGuid(), limit, callback);
  }

  protected List<User> getOtherParticipants() {
    final List<User> othersParticipant = new ArrayList<>();
    // Returns at most one user: the loop stops at the first participant whose guid differs from
    // the signed-in user's.
    for (int i = 0; i < participants.size(); ++i) {
      final InternalUser user = participants.get(i);
      if (!user.getGuid().equals(Session.getInstance().get(Session.Entity.Type.USER).getGuid())) {
        othersParticipant.add(new User(user));
        break;
      }
    }
    return othersParticipant;
  }

  protected void removeParticipant(final User user) {
    if (participants != null) {
      Iterator<InternalUser> iterator = participants.iterator();
      while (iterator.hasNext()) {
        InternalUser localUser = iterator.next();
        // Participants are matched by guid, and every participant with that guid is removed.
        if (localUser.getGuid().equals(user.getGuid())) {
          iterator.remove();
        }
      }
    }
  }

  protected void addMessage(final ChatMessage msg) {
    // check if chat message has content type text
    if (msg.getContent().hasText()) {
      messages.add(msg);
      // remove oldest message if more than 20 messages are currently stored
      if (messages.size() > 20) {
        messages.remove(0);
      }
      lastMessage = msg;
    }else{
      messages.add(msg);
      // remove oldest message if more than 20 messages are currently stored
      if (messages.size() > 20) {
        messages.remove(0);
      }
      lastMessage = msg;

    }
  }

  protected void addMessages(final List<ChatMessage> msgList) {
    // The given list is extended with the cached messages and then becomes the cache, so the new
    // messages come first and the caller's list object is modified.
    msgList.addAll(messages);
    messages = msgList;
  }

  protected void setMessages(final List<ChatMessage> msgList) {
    messages = msgList;
  }

  protected int getPriority() {
    return 0;
  }

  public String getRoomId() {
    // The id is derived from the topic with Utilities.md5, or is null when there is no topic.
    return topic == null ? null : Utilities.md5(topic);
  }

  protected static ChatRoom fromJson(final JsonObject jsonObject) {
    ChatRoom result = null;

    boolean isUnread = jsonObject.get("unread").getAsBoolean();
    String topic = jsonObject.get("topic").getAsString();
    if (jsonObject.get("public").getAsBoolean()) {
      // A public room starts with no participants, and the topic is passed for both of its string
      // arguments.
      result = new PublicChatRoom(new ArrayList<InternalUser>(), topic, topic);
      result.setUnread(isUnread);
    } else {
      List<InternalUser> participants = new ArrayList<>();
      for (JsonElement jsonParticipant : jsonObject.getAsJsonArray("participants")) {
        JsonObject participant = jsonParticipant.getAsJsonObject();
        String participantId = participant.get("guid").getAsString();
        String participantName = participant.get("display_name").getAsString();
        String participanAvatarUrl = participant.get("avatar").getAsString();

        InternalUser internalUser =
            new InternalUser(participantId, participantName, participanAvatarUrl, null);
        participants.add(internalUser);
      }

      // A private room with no participants is logged and not created, so fromJson returns null.
      if (participants.isEmpty()) {
        Log.e("Can not create private chat room, without other participant");
      } else {
        result = new PrivateChatRoom(participants, topic);
        result.setUnread(isUnread);
      }
    }

    if (result == null) {
      return result;
    }

    // A missing or JSON-null last_msg leaves the room with no last message.
    if (!GsonHelper.isNull(jsonObject.get("last_msg"))) {
      JsonObject lastMessageJson = jsonObject.getAsJsonObject("last_msg");
      ChatMessage message = ChatMessage.fromJson(lastMessageJson);
      result.setLastMessage(message);
    } else {
      result.setLastMessage(null);
    }

    return result;
  }

  public void setTypingStatus(final TypingStatus status, final OperationVoidCallback callback) {
    if (shouldSendTypingStatus(status)) {
      // Time and status are recorded before the request is made, so a send that later fails still
      // counts toward the throttle.
      lastTypingStatusSentTimestamp = System.currentTimeMillis() / 1000L;
      lastTypingStatus = status;

      ChatManager.getInstance().sendTypingStatus(status, this,
          new ChatGeneralObserver(false) {
            @Override
            protected void onSuccess(Object... array) {
              if (callback != null) {
                callback.onSuccess();
              }
            }

            @Override
            protected void onFailure(String message) {
              if (callback != null) {
                callback.onFailure(new Exception(message));
              }
            }
          });
    } else {
      // When the update is skipped, the callback still reports success and no request is made.
      if (callback != null) {
        callback.onSuccess();
      }
    }
  }

  private boolean shouldSendTypingStatus(TypingStatus status) {
    // Sends when the status has changed, or when the last send is at least one second old.
    return lastTypingStatus != status || isTypingStatusOutdated();
  }

  private boolean isTypingStatusOutdated() {
    // Example: TYPING is sent at second 100. Another TYPING at second 100 is skipped, because 100
    // + 1 <= 100 is false. At second 101 it is sent again.
    return (lastTypingStatusSentTimestamp + 1) <= (System.currentTimeMillis() / 1000L);
  }

  public void sendMessage(final ChatMessageContent messageContent,
      final OperationVoidCallback callback) {
    // Null content is rejected before it reaches the manager.
    if (messageContent == null) {
      throw new IllegalArgumentException("Can't send null messageContent");
    }
    ChatManager.getInstance().sendChatMessage(messageContent, this,
        new ChatGeneralObserver(true) {
          @Override
          protected void onSuccess(Object... array) {
            if (callback != null) {
              callback.onSuccess();
            }
          }

          @Override
          protected void onFailure(String message) {
            if (callback != null) {
              callback.onFailure(new Exception(message));
            }
          }
        });
  }

  public void markAsRead(final OperationVoidCallback callback) {
    // The outcome only reaches the callback; the room's local unread flag is not changed here.
    ChatManager.getInstance().markChatRoomAsRead(this, new ChatGeneralObserver(false) {
      @Override
      protected void onSuccess(Object... array) {
        if (callback != null) {
          callback.onSuccess();
        }
      }

      @Override
      protected void onFailure(String message) {
        if (callback != null) {
          callback.onFailure(new Exception(message));
        }
      }
    });
  }

  private void getMessagesBeforeChatMessageByGuid(final String guid, final int limit,
      final OperationCallback<List<ChatMessage>> callback) {
    ChatManager.getInstance().getMessagesForRoom(this, guid, limit,
        new ChatGeneralObserver(true) {
          @Override
          protected void onSuccess(Object... list) {
            // Copies list[0] into a new list, treating the observer's first argument as the
            // message list.
            List<ChatMessage> returnMessageList = new ArrayList<>();
            List<ChatMessage> messageList = (List<ChatMessage>) list[0];
            for (ChatMessage msg : messageList) {
              returnMessageList.add(msg);
            }

            if (callback != null) {
              callback.onSuccess(returnMessageList);
            }
          }

          @Override
          protected void onFailure(String message) {
            if (callback != null) {
              callback.onFailure(new Exception(message));
            }
          }
        });
  }
}
