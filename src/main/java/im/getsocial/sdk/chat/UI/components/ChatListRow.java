/*
 * A horizontal row holding three parts: the avatar on the left, a text column with the name and a
 * one-line last message, and a right-aligned column with the date and presence. The constructor
 * builds every child view once, and the setters only change their content. A row can therefore be
 * reused for another room by calling each setter again.
 */
package im.getsocial.sdk.chat.UI.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.UI.components.MultiTextView;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.components.AvatarView;
import im.getsocial.sdk.core.resources.PresenceType;
import im.getsocial.sdk.core.resources.entities.InternalUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One room of the chat list: the other participant's avatar, name and presence, the last message
 * and when it was sent. The avatar is a direct child, so a click on it finds the row as its parent.
 */
public class ChatListRow extends LinearLayout {
    /**
     * Milliseconds in one day: 1000 * 60 * 60 * 24 = 86,400,000. This is computed as an int before
     * widening to long, and it stays below the int limit, so it does not overflow.
     */
    private static final long DAY = 1000 * 60 * 60 * 24;

    private final AvatarView avatar;
    private final MultiTextView username;
    private final TextView lastMessage;
    private final TextView date;
    private final TextView presence;

    public ChatListRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Ten hardcoded units scaled by the configuration. Used both for the row padding and for
        // the text column's side padding.
        int margin = GetSocial.getConfiguration().scaleHardcodedValue(10.0F);
        setPadding(margin, margin, margin, margin);

        avatar = new AvatarView(context);
        addView(avatar, new LayoutParams(AvatarView.getAvatarWidth(), AvatarView.getAvatarHeight()));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(margin, 0, margin, 0);
        username = new MultiTextView(context);
        username.setSingleLine(true);
        texts.addView(username);
        lastMessage = new TextView(context);
        lastMessage.setSingleLine(true);
        lastMessage.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(lastMessage);
        // A width of 0 with weight 1 makes the text column take all the space the avatar and
        // status column leave. A long last message is then cut with an ellipsis instead of pushing
        // the date off the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));

        LinearLayout status = new LinearLayout(context);
        status.setOrientation(VERTICAL);
        status.setGravity(Gravity.RIGHT);
        date = new TextView(context);
        status.addView(date);
        presence = new TextView(context);
        status.addView(presence);
        addView(status);
    }

    public void setUsername(String name) {
        username.clear();
        username.addText(name, GetSocial.getConfiguration().getTextStyle("entity-name.text-style"));
    }

    public void setLastMessage(String message) {
        lastMessage.setText(message);
    }

    /**
     * The time for a message of today, else the day and month.
     */
    public void setDate(long timestamp) {
        long now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getDefault();
        // Each instant is shifted by the default zone's offset at that instant, then divided by
        // DAY, which gives local day numbers to compare. Example in UTC+2: at 10:00 UTC on day N,
        // a message sent at 23:30 UTC on day N-1 is 01:30 local on day N. It therefore counts as
        // today.
        boolean today = (now + zone.getOffset(now)) / DAY == (timestamp + zone.getOffset(timestamp)) / DAY;
        // Today's messages show the 24-hour time, such as 14:05. Older ones show the day and the
        // stand-alone month abbreviation of the default locale, such as 5 Mar.
        date.setText(new SimpleDateFormat(today ? "HH:mm" : "d LLL", Locale.getDefault()).format(new Date(timestamp)));
    }

    public void setAvatar(String url) {
        avatar.loadFromUrl(url);
    }

    public void setPresence(PresenceType presenceType) {
        presence.setText(InternalUser.Presence.getPresenceText(presenceType));
    }

    /**
     * The listener goes on the avatar only, so a click elsewhere in the row does not reach it.
     */
    public void setAvatarClickListener(OnClickListener listener) {
        avatar.setOnClickListener(listener);
    }
}
