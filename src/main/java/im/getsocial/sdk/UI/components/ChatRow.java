/*
 * Lays out one chat message row: a square avatar, a frame holding the message bubble, and a small
 * line under it with the sender name and time. isMine switches the row between right-aligned own
 * messages with the avatar hidden and left-aligned messages from others beside the avatar,
 * restyling the bubble from a nine-patch asset. Avatars load asynchronously through the shared
 * operation handler, and the avatar's tag records the latest request so replies for earlier ones
 * are dropped when the row is reused. setDate formats the timestamp relative to the local calendar
 * day.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quickblox.chat.model.QBChatMessage;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.drawable.NinePatchDrawable;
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
 * The type Chat row.
 */
public class ChatRow extends RelativeLayout {
	/**
	 * The constant ID_AVATAR.
	 */
	private static final int ID_AVATAR = 1;
	/**
	 * The constant ID_MESSAGE.
	 */
	private static final int ID_MESSAGE = 2;
	/**
	 * The constant ID_DATE.
	 */
	private static final int ID_DATE = 3;
	/**
	 * The Default avatar.
	 */
	private static final Bitmap DEFAULT_AVATAR = GetSocial.getInstance().getConfiguration().getBitmap("defaultAvatar");
	/**
	 * The Scaler.
	 */
	private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
	/**
	 * The Is mine.
	 */
	private boolean isMine;
	/**
	 * The Is mine was called.
	 */
	private boolean isMineWasCalled;
	/**
	 * The Frame layout.
	 */
	private FrameLayout frameLayout;
	/**
	 * The Message text view.
	 */
	private TextView messageTextView;
	/**
	 * The Date view.
	 */
	private TextView dateView;
	/**
	 * The Avatar.
	 */
	AvatarView avatar;

	/**
	 * Instantiates a new Chat row.
	 *
	 * @param context the context
	 */
	public ChatRow(Context context) {
		super(context);

		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The avatar is pinned to the bubble's bottom edge by its id, so it lines up with the last
		// line of a long message.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaler.scale(36), scaler.scale(36));
		layoutParams.setMargins(scaler.scale(10), 0, 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_MESSAGE);
		avatar = new AvatarView(context);
		avatar.setId(ID_AVATAR);
		avatar.setLayoutParams(layoutParams);
		avatar.setRoundSquare(true);
		addView(avatar);

		// The frame shares the avatar's layout params only until the first isMine call replaces
		// them.
		frameLayout = new FrameLayout(getContext());
		frameLayout.setId(ID_MESSAGE);
		frameLayout.setLayoutParams(layoutParams);
		addView(frameLayout);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(5));
		layoutParams.addRule(RelativeLayout.RIGHT_OF, ID_AVATAR);
		messageTextView = new TextView(context);
		Utilities.setTextStyle(messageTextView, GetSocial.getInstance().getConfiguration().getTextStyle("content"));
		messageTextView.setId(ID_MESSAGE);
		messageTextView.setLayoutParams(layoutParams);
		frameLayout.addView(messageTextView);

		// The date label gets no layout params here; isMine supplies them, placing it below the
		// bubble on the matching side.
		dateView = new TextView(context);
		Utilities.setTextStyle(dateView, GetSocial.getInstance().getConfiguration().getTextStyle("timestamp"));
		dateView.setId(ID_DATE);
		dateView.setPadding(scaler.scale(1), scaler.scale(1), scaler.scale(1), scaler.scale(1));
		addView(dateView);
	}

	/**
	 * Is mine.
	 *
	 * @param isMine the is mine
	 */
	public void isMine(boolean isMine) {
		// The first branch runs when switching to own messages or on a first call with true; the
		// second when switching to others' messages or on a first call with false. Repeating the
		// current value skips both and only requests layout, e.g. true then true rebuilds nothing
		// on the second call.
		if ((!isMineWasCalled && isMine) || (!this.isMine && isMine)) {
			setGravity(Gravity.RIGHT);
			// Own messages use the myChatNormal bubble, with its scaled paddings on the text view,
			// and align both bubble and date to the right edge.
			NinePatchDrawable bg = NinePatchDrawable.createFromAsset(getResources(), "myChatNormal");
			CompatibilityManager.viewSetBackground(messageTextView, bg);
			messageTextView.setPadding(scaler.scale(bg.paddings.left), scaler.scale(bg.paddings.top), scaler.scale(bg.paddings.right), scaler.scale(bg.paddings.bottom));
			Utilities.setTextStyle(messageTextView, GetSocial.getInstance().getConfiguration().getTextStyle("myChatNormal"));
			avatar.setVisibility(GONE);
			// Clearing the bitmap drops any avatar left from earlier use of the row, since own
			// messages show none.
			avatar.setBitmap(null);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(scaler.scale(8), scaler.scale(4), scaler.scale(8), 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			frameLayout.setLayoutParams(layoutParams);
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(scaler.scale(12), scaler.scale(2), scaler.scale(12), scaler.scale(4));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.BELOW, ID_MESSAGE);
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_MESSAGE);
			dateView.setLayoutParams(layoutParams);
		} else if ((!isMineWasCalled && !isMine) || (this.isMine && !isMine)) {
			setGravity(Gravity.LEFT);
			// Others' messages use the theirChatNormal bubble and place bubble and date right of
			// the now visible avatar, with the date left-aligned to the bubble.
			NinePatchDrawable bg = NinePatchDrawable.createFromAsset(getResources(), "theirChatNormal");
			CompatibilityManager.viewSetBackground(messageTextView, bg);
			messageTextView.setPadding(scaler.scale(bg.paddings.left), scaler.scale(bg.paddings.top), scaler.scale(bg.paddings.right), scaler.scale(bg.paddings.bottom));
			Utilities.setTextStyle(messageTextView, GetSocial.getInstance().getConfiguration().getTextStyle("theirChatNormal"));
			avatar.setVisibility(VISIBLE);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(scaler.scale(8), scaler.scale(4), scaler.scale(8), 0);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, ID_AVATAR);
			frameLayout.setLayoutParams(layoutParams);
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(scaler.scale(12), scaler.scale(2), scaler.scale(12), scaler.scale(4));
			layoutParams.addRule(RelativeLayout.RIGHT_OF, ID_AVATAR);
			layoutParams.addRule(RelativeLayout.BELOW, ID_MESSAGE);
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, ID_MESSAGE);
			dateView.setLayoutParams(layoutParams);
		}
		// Stored after the branches, which read the previous value to detect a change.
		isMineWasCalled = true;
		this.isMine = isMine;
		requestLayout();
	}

	/**
	 * Sets avatar.
	 *
	 * @param avatar the avatar
	 */
	public void setAvatar(String avatar) {
		// The default avatar shows at once, so a reused row does not keep the previous sender's
		// picture while the new one loads.
		this.avatar.setBitmap(DEFAULT_AVATAR);

		// The request is sized to the avatar's current width and height, which are zero before the
		// view has been laid out.
		GetImage img = new GetImage(avatar, this.avatar.getWidth(), this.avatar.getHeight());

		OperationObserver o = new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase op) {
				// Here this is the observer itself; only the observer stored last in the avatar's
				// tag may set the bitmap, so a slower reply for an earlier url cannot overwrite a
				// newer one. Failures leave the default avatar in place.
				if (ChatRow.this.avatar.getTag() == this) {
					ChatRow.this.avatar.setBitmap(((GetImage) op).bitmap);
				}
			}

			@Override
			protected void onFailure(OperationBase op) {
			}
		};
		img.setObserver(o);
		this.avatar.setTag(o);

		OperationHandler.getInstance().sendOperation(img);
	}

	/**
	 * Sets message.
	 *
	 * @param message the message
	 */
	public void setMessage(QBChatMessage message) {
		messageTextView.setVisibility(VISIBLE);
		setText(message.getBody());
	}

	/**
	 * Sets date.
	 *
	 * @param username the username
	 * @param date     the date
	 */
	public void setDate(String username, long date) {
		// This counts whole local days, shifted by the default time zone's offset, so days turn
		// over at local midnight. A diff of 0 shows the time only, 1 adds the localized
		// yesterday word, and anything else, future dates included, adds the day and month.
		long now = System.currentTimeMillis();
		TimeZone zone = TimeZone.getDefault();
		long diff = ((now + zone.getOffset(now)) / (1000 * 60 * 60 * 24)) - ((date + zone.getOffset(date)) / (1000 * 60 * 60 * 24));
		String d = "";
		if (diff == 0) {
			// For example, with a +2 hour offset, a message at 23:30 local time yesterday and now
			// at 08:00 local time today fall on consecutive local days, so diff is 1 though fewer
			// than 24 hours passed.
			d = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(date));
		} else if (diff == 1) {
			d = new SimpleDateFormat("HH:mm, ", Locale.getDefault()).format(new Date(date)) + " " + Localisation.getStrings().ChatViewTimestampYesterday;
		} else {
			d = new SimpleDateFormat("HH:mm, d LLL", Locale.getDefault()).format(new Date(date));
		}
		// A null username shows only the time text; otherwise the name is put in front with a
		// comma, e.g. "name, 14:05".
		if (username == null) {
			dateView.setText(d);
		} else {
			dateView.setText(username + ", " + d);
		}
	}

	/**
	 * Sets text.
	 *
	 * @param text the text
	 */
	private void setText(String text) {
		messageTextView.setText(text);
	}
}
