/*
 * A message row whose children are built once in the constructor and filled by setters, so an
 * adapter can reuse it for any message. updateMessageView sets the side and the avatar's
 * visibility. It must be called for every message, because a reused row keeps whatever side it was
 * last given.
 */
package im.getsocial.sdk.chat.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.chat.ChatMessage;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.components.AvatarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One message of a room: the sender's avatar beside the text for others' messages; own messages
 * sit on the right without one. Below the text, the sender's name (if given) and the time.
 */
public class ChatRow extends LinearLayout {
    private final AvatarView avatar;
    private final LinearLayout bubble;
    private final TextView messageView;
    private final TextView dateView;

    public ChatRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Eight scaled units. Rows use half of it at top and bottom, so consecutive messages sit
        // closer together than the side padding.
        int margin = GetSocial.getConfiguration().scaleHardcodedValue(8.0F);
        setPadding(margin, margin / 2, margin, margin / 2);

        avatar = new AvatarView(context);
        addView(avatar, new LayoutParams(AvatarView.getAvatarWidth(), AvatarView.getAvatarHeight()));

        bubble = new LinearLayout(context);
        bubble.setOrientation(VERTICAL);
        bubble.setPadding(margin, 0, margin, 0);
        messageView = new TextView(context);
        bubble.addView(messageView);
        dateView = new TextView(context);
        bubble.addView(dateView);
        // Wrap-content width keeps the bubble only as wide as its text. That is what lets the
        // row's gravity move it to the left or right.
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void updateMessageView(boolean mine) {
        // The row's gravity moves the bubble to one side, and the bubble's gravity aligns the text
        // and date inside it. GONE, unlike INVISIBLE, gives up the avatar's space, so own messages
        // reach the right edge.
        setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
        bubble.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
        avatar.setVisibility(mine ? GONE : VISIBLE);
    }

    public void setMessage(ChatMessage message) {
        messageView.setText(message.getContent().getText());
    }

    public void setAvatar(String url) {
        avatar.loadFromUrl(url);
    }

    /**
     * A null username shows the time alone.
     */
    public void setDate(String username, long timestamp) {
        // The time and the date are both shown for every message, for example 14:05, 5 Mar. With a
        // username, that text follows the name and a comma.
        String time = new SimpleDateFormat("HH:mm, d LLL", Locale.getDefault()).format(new Date(timestamp));
        dateView.setText(username == null ? time : username + ", " + time);
    }

    public void setAvatarClickListener(OnClickListener listener) {
        avatar.setOnClickListener(listener);
    }

    public void setAvatarLongClickListener(OnLongClickListener listener) {
        avatar.setOnLongClickListener(listener);
    }
}
