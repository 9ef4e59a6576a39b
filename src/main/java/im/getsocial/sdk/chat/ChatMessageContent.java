/*
 * Holds a message's payload in a small map, with each kind of content under its own key: text,
 * typing status with timeout, or presence. Factory methods fill the map for one kind. The has and
 * get methods test and read those keys and fall back to defaults when a key is absent.
 * getContentTypeAsString maps the kind that is present back to the type strings used in message
 * JSON.
 */
package im.getsocial.sdk.chat;

import im.getsocial.sdk.core.resources.PresenceType;

import java.util.HashMap;
import java.util.Map;

public class ChatMessageContent {

  private static final String JSON_ATTRIBUTE_VALUE_TYPE_TYPING_STATUS = "status";
  private static final String JSON_ATTRIBUTE_VALUE_TYPE_PRESENCE = "presence";
  private static final String JSON_ATTRIBUTE_VALUE_TYPE_TEXT = "text";

  private static final String KEY_TEXT = "KEY_TEXT";
  private static final String KEY_TYPING_STATUS = "KEY_TYPING_STATUS";
  private static final String KEY_TYPING_STATUS_TIMEOUT = "KEY_TYPING_STATUS_TIMEOUT";
  private static final String KEY_PRESENCE_TYPE = "KEY_PRESENCE_TYPE";

  /**
   * Keys are the KEY_ constants; values are either a String or boxed Integers.
   */
  private Map<String, Object> rawContent = new HashMap<>();

  public static ChatMessageContent createWithText(String text) {
    // Null is rejected because hasText treats a null value as no text.
    if (text == null) {
      throw new IllegalArgumentException("Text cannot be null");
    }

    ChatMessageContent content = new ChatMessageContent();
    content.rawContent.put(KEY_TEXT, text);
    return content;
  }

  public String getText() {
    // Returns "" rather than null when no text is stored.
    return rawContent.get(KEY_TEXT) != null ? (String) rawContent.get(KEY_TEXT) : "";
  }

  public boolean hasText() {
    return rawContent.get(KEY_TEXT) != null;
  }

  protected static ChatMessageContent createWithTypingStatus(TypingStatus typingStatus, int timeout) {
    ChatMessageContent content = new ChatMessageContent();
    // Stored as the status's int code; getTypingStatus turns it back with fromInt.
    content.rawContent.put(KEY_TYPING_STATUS, typingStatus.getIntValue());
    content.rawContent.put(KEY_TYPING_STATUS_TIMEOUT, new Integer(timeout));
    return content;
  }

  protected static ChatMessageContent createWithPresenceType(PresenceType presenceType) {
    ChatMessageContent content = new ChatMessageContent();
    content.rawContent.put(KEY_PRESENCE_TYPE, presenceType.getIntValue());
    return content;
  }

  protected void setText(String text) {
    rawContent.put(KEY_TEXT, text);
  }

  protected boolean hasTypingStatus() {
    return rawContent.get(KEY_TYPING_STATUS) != null;
  }

  protected TypingStatus getTypingStatus() {
    // Needs both the status and its timeout; if either is missing, the result is UNKNOWN.
    if (rawContent.get(KEY_TYPING_STATUS) != null && rawContent.get(KEY_TYPING_STATUS_TIMEOUT) != null) {
      return TypingStatus.fromInt((int) rawContent.get(KEY_TYPING_STATUS));
    }
    return TypingStatus.UNKNOWN;
  }

  protected int getTypingStatusTimeout() {
    // Returns 0 when no timeout is stored.
    return rawContent.get(KEY_TYPING_STATUS_TIMEOUT) != null ? (int) rawContent.get(KEY_TYPING_STATUS_TIMEOUT) : 0;
  }

  protected boolean hasPresenceStatus() {
    return rawContent.get(KEY_PRESENCE_TYPE) != null;
  }

  protected PresenceType getPresenceStatus() {
    return rawContent.get(KEY_PRESENCE_TYPE) != null ? PresenceType.fromInt((int) rawContent.get(KEY_PRESENCE_TYPE))
        : PresenceType.UNKNOWN;
  }

  protected String getContentTypeAsString() {
    // Checks in a fixed order with text first, so content holding both text and a typing status
    // reports "text"; empty content gives "".
    return hasText() ? JSON_ATTRIBUTE_VALUE_TYPE_TEXT :
        hasTypingStatus() ? JSON_ATTRIBUTE_VALUE_TYPE_TYPING_STATUS :
            hasPresenceStatus() ? JSON_ATTRIBUTE_VALUE_TYPE_PRESENCE : "";
  }
}
