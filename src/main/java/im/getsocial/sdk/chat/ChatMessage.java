/*
 * Models one chat message: its sender, id, topic, send time and content. fromJson builds it from a
 * server JSON object by reading the common fields first. It then picks the content kind from the
 * "type" field: text, typing status with a timeout, or presence. wasSentByMe compares the sender's
 * guid with the signed-in user held by the session.
 */
package im.getsocial.sdk.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.resources.PresenceType;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.Date;

public class ChatMessage {

  /**
   * These strings are the values of the JSON "type" field that fromJson handles.
   */
  private static final String STATUS = "status";
  private static final String PRESENCE = "presence";
  private static final String TEXT = "text";
  private static final String IMAGE = "image";
  private static final String TAG = ChatMessage.class.getSimpleName();

  private String topic;
  private User sender;
  private String guid;
  private Date timestamp;
  private ChatMessageContent content;

  public User getSender() {
    return sender;
  }

  public String getGuid() {
    return guid;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public ChatMessageContent getContent() {
    return content;
  }

  public boolean wasSentByMe() {
    // Requires a sender and a user in the session; a message without a sender throws here.
    return sender.getGuid().equals(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
  }

  private void setTopic(final String topic) {
    this.topic = topic;
  }

  private void setTimestamp(final Date timestamp) {
    this.timestamp = timestamp;
  }

  private void setGuid(final String guid) {
    this.guid = guid;
  }

  protected void setSender(final User sender) {
    this.sender = sender;
  }

  protected void setContent(final ChatMessageContent content) {
    this.content = content;
  }

  protected String getTopic() {
    return topic;
  }

  protected ChatMessage() {
  }

  /**
   * Returns null for a null or JSON-null element. Otherwise every field read below must be
   * present, because Gson's get returns null for a missing key and the chained call on it would
   * throw.
   */
  protected static ChatMessage fromJson(final JsonElement jsonElement) {
    ChatMessage chatMessage = null;
    if(!GsonHelper.isNull(jsonElement)) {
      JsonObject message = jsonElement.getAsJsonObject();
      String messageId = message.get("id").getAsString();
      // sent_on is in seconds and Date takes milliseconds, so sent_on 1700 becomes 1,700,000 ms.
      Date timestamp = new Date(message.get("sent_on").getAsLong() * 1000);
      JsonObject sender = message.getAsJsonObject("sender");
      String senderId = sender.get("guid").getAsString();
      String senderName = sender.get("display_name").getAsString();
      String senderAvatarUrl = sender.get("avatar").getAsString();
      // The sender is rebuilt from the embedded object, with null passed as the fourth argument.
      InternalUser intUser = new InternalUser(senderId, senderName, senderAvatarUrl, null);
      User senderModel = new User(intUser);

      String topic = message.get("topic").getAsString();

      String contentType = message.get("type").getAsString();
      Boolean isSystemMessage = message.get("system").getAsBoolean();

      chatMessage = new ChatMessage();
      chatMessage.setTopic(topic);
      chatMessage.setSender(senderModel);
      chatMessage.setGuid(messageId);
      chatMessage.setTimestamp(timestamp);
      ChatMessageContent newContent = null;
      JsonObject messageContent = message.getAsJsonObject("content");
      switch (contentType) {
        case TEXT:
          newContent = ChatMessageContent.createWithText(messageContent.get(TEXT).getAsString());
          break;

        case STATUS: {
          // Typing content carries both a status code and a timeout, and both keys are read.
          int typingStatusInt = messageContent.get("status").getAsInt();
          int timeout = messageContent.get("timeout").getAsInt();
          newContent =
              ChatMessageContent.createWithTypingStatus(TypingStatus.fromInt(typingStatusInt), timeout);
          break;
        }

        case PRESENCE: {
          int presenceStatusInt = messageContent.get("status").getAsInt();
          newContent = ChatMessageContent.createWithPresenceType(PresenceType.fromInt(presenceStatusInt));
          break;
        }

        // Any other type only logs, and the message is still returned, with null content.
        default:
          Log.e(TAG, "Undefined chat message type");
      }
      chatMessage.setContent(newContent);
    }
    return chatMessage;
  }
}
