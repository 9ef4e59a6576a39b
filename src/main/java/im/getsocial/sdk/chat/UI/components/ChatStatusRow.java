package im.getsocial.sdk.chat.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A line of the room that is not a message, e.g. who is typing; the room's adapter never reuses it
 * for a message.
 */
public class ChatStatusRow extends TextView {

    public ChatStatusRow(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }
}
