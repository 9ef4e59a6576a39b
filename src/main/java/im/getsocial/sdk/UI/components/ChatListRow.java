package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.CompatibilityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The type Chat list row.
 */
public class ChatListRow extends RelativeLayout {
	/**
	 * The constant AVATAR_ID.
	 */
	public static final int AVATAR_ID = 100;
	/**
	 * The constant TAG_ID.
	 */
	public static final int TAG_ID = 101;
	/**
	 * The constant LAST_MESSAGE_ID.
	 */
	public static final int LAST_MESSAGE_ID = 102;
	/**
	 * The constant TIMESTAMP_ID.
	 */
	public static final int TIMESTAMP_ID = 103;
	/**
	 * The Scaler.
	 */
	private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
	/**
	 * The Tag.
	 */
	private MultiTextView tag;
	/**
	 * The Last message.
	 */
	private TextView lastMessage;
	/**
	 * The Time stamp.
	 */
	private TextView timeStamp;
	/**
	 * The Avatar.
	 */
	AvatarView avatar;
	/**
	 * The url of the avatar this row currently shows.
	 */
	private String avatarUrl;

	/**
	 * Instantiates a new Chat list row.
	 *
	 * @param context the context
	 */
	public ChatListRow(Context context) {
		// Children are positioned by sibling ids, so the id constants must stay unique within this
		// row.
		super(context);

		// List item views need AbsListView.LayoutParams rather than the RelativeLayout ones.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaler.scale(36), scaler.scale(36));
		layoutParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));

		avatar = new AvatarView(context);
		avatar.setId(AVATAR_ID);
		avatar.setLayoutParams(layoutParams);
		avatar.setRoundSquare(true);

		addView(avatar);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
		// RelativeLayout resolves sibling ids at layout time, so the timestamp can be referenced
		// before it is added.
		layoutParams.addRule(RelativeLayout.LEFT_OF, TIMESTAMP_ID);
		layoutParams.topMargin = scaler.scale(10);

		tag = new MultiTextView(context);
		tag.setId(TAG_ID);
		tag.setLayoutParams(layoutParams);
		tag.setMaxLines(1);

		addView(tag);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
		layoutParams.addRule(RelativeLayout.BELOW, TAG_ID);
		lastMessage = new TextView(context);
		Utilities.setTextStyle(lastMessage, GetSocial.getInstance().getConfiguration().getTextStyle("content"));
		lastMessage.setId(LAST_MESSAGE_ID);
		lastMessage.setLayoutParams(layoutParams);
		lastMessage.setIncludeFontPadding(false);
		lastMessage.setSingleLine();
		lastMessage.setEllipsize(TextUtils.TruncateAt.END);
		lastMessage.setContentDescription("Last Message");
		addView(lastMessage);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.topMargin = scaler.scale(16);
		layoutParams.rightMargin = scaler.scale(10);
		timeStamp = new TextView(context);
		Utilities.setTextStyle(timeStamp, GetSocial.getInstance().getConfiguration().getTextStyle("timestamp"));
		timeStamp.setId(TIMESTAMP_ID);
		timeStamp.setLayoutParams(layoutParams);
		timeStamp.setContentDescription("Time Stamp");

		addView(timeStamp);

		// The divider sits under the avatar, and the avatar's 10-unit margins set the row's
		// height.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, GetSocial.getInstance().getConfiguration().getDimension("divider", scaler));
		layoutParams.addRule(RelativeLayout.BELOW, AVATAR_ID);

		View divider = new View(getContext());
		divider.setLayoutParams(layoutParams);
		divider.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor("divider"));
		addView(divider);
	}

	/**
	 * Sets username.
	 *
	 * @param username the username
	 */
	public void setUsername(String username) {
		tag.clear();
		tag.addText(username, GetSocial.getInstance().getConfiguration().getTextStyle("entity"));
	}

	/**
	 * Sets last message.
	 *
	 * @param message the message
	 */
	public void setLastMessage(String message) {
		lastMessage.setText(message);
	}

	/**
	 * Sets date.
	 *
	 * @param date the date
	 */
	public void setDate(long date) {
		// -1 means there is no timestamp, and the field is blanked.
		if (date == -1) {
			timeStamp.setText("");
		} else {
			// This counts whole local days, shifted by the default time zone's offset, so days turn
			// over at local midnight as the formatting does. A future date gives a negative diff and
			// falls through to the day-and-month branch.
			long now = System.currentTimeMillis();
			TimeZone zone = TimeZone.getDefault();
			long diff = ((now + zone.getOffset(now)) / (1000 * 60 * 60 * 24)) - ((date + zone.getOffset(date)) / (1000 * 60 * 60 * 24));
			if (diff == 0) {
				timeStamp.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(date)));
			} else if (diff == 1) {
				timeStamp.setText(Localisation.getStrings().TimestampYesterday);
			} else {
				timeStamp.setText(new SimpleDateFormat("d LLL", Locale.getDefault()).format(new Date(date)));
			}
		}
	}

	/**
	 * Sets avatar.
	 *
	 * @param url the url
	 */
	public void setAvatar(String url) {
		// A null or empty url shows the placeholder as the background and starts no load.
		avatarUrl = url;
		final String requestedUrl = url;
		if (TextUtils.isEmpty(url)) {
			avatar.setBitmap(null);
			CompatibilityManager.viewSetBackground(avatar, GetSocial.getInstance().getConfiguration().getDrawable("placeholderChatGroupAvatar"));
		} else {
			// The image is requested at the avatar's current size, which is zero before the first
			// layout pass.
			GetImage img = new GetImage(url, avatar.getWidth(), avatar.getHeight());
			img.setObserver(new OperationObserver(true) {
				@Override
				protected void onSuccess(OperationBase op) {
					if (TextUtils.equals(requestedUrl, avatarUrl)) {
						avatar.setBitmap(((GetImage) op).bitmap);
					}
				}

				// On failure the avatar keeps whatever it already showed.
				@Override
				protected void onFailure(OperationBase op) {
				}
			});
			OperationHandler.getInstance().sendOperation(img);
		}
	}

	/**
	 * Sets avatar click listener.
	 *
	 * @param listener the listener
	 */
	public void setAvatarClickListener(OnClickListener listener){
		avatar.setOnClickListener(listener);
	}
}
