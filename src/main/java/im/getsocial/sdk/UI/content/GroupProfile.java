/*
 * Builds the screen for naming a chat group, choosing its avatar and managing its participants,
 * and hands each user action to a small listener class in this package. The constructor lays
 * everything out in one pass: a header with the avatar and name field, an add-participants row, a
 * list bound to participants through userAdapter, and a save button. Those listeners and observers
 * reach back into package-visible fields such as participants, userAdapter, progressBar,
 * nameInput, save and url, so these fields are the state they share. updateAvatar sets both the
 * round avatar and the grayscale backdrop behind it.
 */
package im.getsocial.sdk.UI.content;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.AvatarView;
import im.getsocial.sdk.UI.components.LoadingIndicator;
import im.getsocial.sdk.UI.components.OverscrollingListView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.operations.CheckUserInfo;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class GroupProfile extends ContentView {

  private static final int SCALE_TO = 640;

  /**
   * Participants shown in the list; the listeners edit this object and then call
   * userAdapter.notifyDataSetChanged so the rows follow.
   */
  ResourceFactory<Entity> participants = new ResourceFactory<Entity>(Entity.class);
  /**
   * Spinner over the avatar, shown while an avatar upload runs and hidden by ImageUploadObserver
   * on success, queue or failure.
   */
  LoadingIndicator progressBar;

  /**
   * Group name field; SaveClickListener rejects it when blank or whitespace only.
   */
  EditText nameInput;

  /**
   * Carries two header views, so list positions run two ahead of participant indices.
   */
  OverscrollingListView userListView;
  UserAdapter userAdapter;

  /**
   * Save button; SaveClickListener removes its click listener once the checks pass, so later taps
   * do nothing.
   */
  TextView save;
  boolean isNew;
  /**
   * Address of the last uploaded avatar, set by ImageUploadObserver on success and null until
   * then.
   */
  String url;

  private AvatarView avatar;
  private ImageView uploadAvatar;
  /**
   * Turns design sizes into pixels for this context.
   */
  private Utilities.Scaler scaler = new Utilities.Scaler(getContext());

  /**
   * Full-size backdrop behind the avatar, filled by updateAvatar with a grayscale copy of the
   * avatar.
   */
  private ImageView blurredAvatar;

  public GroupProfile(final Context context) {
    super(context);

    setTitle(isNew ? Localisation.getStrings().CreateGroupTitle : Localisation.getStrings().EditGroupTitle);
    if (!isNew) {
    }

    LinearLayout headerLayout;

    {
      // The header becomes a list header, so it takes AbsListView.LayoutParams rather than
      // LinearLayout ones.
      headerLayout = new LinearLayout(getContext());
      headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaler.scale(216)));
      headerLayout.setOrientation(LinearLayout.VERTICAL);

      {
        LinearLayout.LayoutParams avatarLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaler.scale(216));

        // FrameLayout draws its children in the order they are added: grayscale copy, tinted
        // overlay, avatar with spinner, upload icon, then name field, each over the one before.
        FrameLayout avatarHolder = new FrameLayout(context);
        avatarHolder.setLayoutParams(avatarLayout);
        avatarHolder.setBackgroundColor(0xff40439f);

        headerLayout.addView(avatarHolder);

        FrameLayout.LayoutParams blurredAvatarLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        blurredAvatar = new ImageView(context);
        blurredAvatar.setLayoutParams(blurredAvatarLayout);
        blurredAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

        avatarHolder.addView(blurredAvatar);

        FrameLayout.LayoutParams overlayLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View avatarOverlay = new View(context);
        avatarOverlay.setLayoutParams(overlayLayout);
        // Same hue as the holder at 0xc0 alpha, so the grayscale copy shows through faintly under
        // the tint.
        avatarOverlay.setBackgroundColor(0xc040439f);

        avatarHolder.addView(avatarOverlay);

        FrameLayout.LayoutParams avatarContainerLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        avatarContainerLayout.setMargins(0, scaler.scale(32), 0, 0);
        avatarContainerLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        FrameLayout avatarLayoutContainer = new FrameLayout(context);
        avatarLayoutContainer.setLayoutParams(avatarContainerLayout);

        avatarHolder.addView(avatarLayoutContainer);

        {
          // Avatar and spinner share one container, so the centred spinner sits on top of the
          // avatar.
          FrameLayout.LayoutParams avatarLayoutParams = new FrameLayout.LayoutParams(scaler.scale(108),
              scaler.scale(108));


          avatar = new AvatarView(context);
          avatar.setLayoutParams(avatarLayoutParams);
          // blurredAvatar must already exist here, because updateAvatar writes to it as well as to
          // avatar.
          updateAvatar(GetSocial.getInstance().getConfiguration().getBitmap("placeholderChatGroupAvatar"));
          avatar.setRound(true);
          avatar.setContentDescription("Avatar");

          avatarLayoutContainer.addView(avatar);

          FrameLayout.LayoutParams progressLayout = new FrameLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
          progressLayout.gravity = Gravity.CENTER;

          progressBar = new LoadingIndicator(context);
          progressBar.setLayoutParams(progressLayout);
          // INVISIBLE keeps its space; ImageChosenListener shows it when an upload starts.
          progressBar.setVisibility(View.INVISIBLE);

          avatarLayoutContainer.addView(progressBar);
        }

        // Avatar picking is offered only if either storage permission is granted; without both, no
        // upload icon is added and the avatar gets no click listener.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            || context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          FrameLayout.LayoutParams uploadLayout = new FrameLayout.LayoutParams(scaler.scale(32), scaler.scale(32));

          uploadLayout.gravity = Gravity.CENTER;
          // With centre gravity, these margins shift the icon right by 54 and down by 12 scaled
          // units from the holder's centre.
          uploadLayout.leftMargin = scaler.scale(54);
          uploadLayout.topMargin = scaler.scale(12);

          uploadAvatar = new ImageView(context);
          uploadAvatar.setLayoutParams(uploadLayout);
          uploadAvatar.setContentDescription("Upload Avatar");
          uploadAvatar.setImageBitmap(GetSocial.getInstance().getConfiguration().getBitmap("profileUpload"));

          avatarHolder.addView(uploadAvatar);

          UploadAvatarClickListener uploadClickListener = new UploadAvatarClickListener(this);
          // One listener on both views, so tapping the avatar or the icon opens the image chooser.
          avatar.setOnClickListener(uploadClickListener);
          uploadAvatar.setOnClickListener(uploadClickListener);
        }

        {
          LinearLayout nameLayout = new LinearLayout(getContext());

          FrameLayout.LayoutParams itemLayout = new FrameLayout.LayoutParams(scaler.scale(180), LinearLayout.LayoutParams.WRAP_CONTENT);
          itemLayout.setMargins(0, scaler.scale(8), 0, scaler.scale(32));
          itemLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

          nameLayout.setLayoutParams(itemLayout);
          nameLayout.setOrientation(LinearLayout.VERTICAL);

          nameInput = new EditText(context);
          FrameLayout.LayoutParams inputLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

          nameInput.setLayoutParams(inputLayout);
          nameInput.setHint(Localisation.getStrings().GroupNameHint);
          nameInput.setSingleLine();
          nameInput.setGravity(Gravity.CENTER_HORIZONTAL);
          nameInput.setTextColor(0xFFFFFFFF);
          nameInput.setBackgroundDrawable(null);
          nameInput.setHintTextColor(0xffffffff);
          nameInput.setMinEms(20);
          nameInput.setMinWidth(scaler.scale(164));
          nameInput.setContentDescription("Group Name Input");
          // Caps the group name at 16 characters, whether typed or pasted.
          nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

          nameLayout.addView(nameInput);

          View underline = new View(getContext());
          FrameLayout.LayoutParams underlineLayout = new FrameLayout.LayoutParams(scaler.scale(174), scaler.scale(1));
          // The field has no background, so the negative top margin pulls this line up under its
          // text to act as an underline.
          underlineLayout.setMargins(scaler.scale(4), -scaler.scale(16), 0, 0);
          underlineLayout.gravity = 14;
          underline.setLayoutParams(underlineLayout);

          underline.setBackgroundColor(0xffffffff);

          nameLayout.addView(underline);

          /*
           * Avatar parent frame layout
           */

          avatarHolder.addView(nameLayout);
        }

      }

      LinearLayout addParticipants = new LinearLayout(getContext());
      addParticipants.setGravity(Gravity.CENTER_VERTICAL);
      addParticipants.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      addParticipants.setBackgroundColor(Color.WHITE);
      addParticipants.setOrientation(LinearLayout.HORIZONTAL);

      {
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
        iconLayoutParams.setMargins(scaler.scale(16), scaler.scale(12), scaler.scale(16), scaler.scale(12));

        ImageView addIcon = new ImageView(context);
        addIcon.setImageBitmap(GetSocial.getInstance().getConfiguration().getBitmap("addParticipants"));
        addIcon.setContentDescription("Add Participants");
        addIcon.setLayoutParams(iconLayoutParams);

        TextView add = new TextView(context);
        Utilities.setTextStyle(add, GetSocial.getInstance().getConfiguration().getTextStyle("link"));
        add.setText(Localisation.getStrings().GroupChatAddParticipants);
        add.setGravity(Gravity.CENTER_VERTICAL);

        addParticipants.addView(addIcon);
        addParticipants.addView(add);

        addParticipants.setOnClickListener(new AddParticipantsClickListener(GroupProfile.this));
      }

      // Divider drawn between participant rows, its height matching the list's divider height.
      ShapeDrawable ds = new ShapeDrawable(new RectShape());

      ds.getPaint().setColor(0xffbda987);
      ds.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
      ds.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
      ds.setIntrinsicHeight(scale(4));

      // Under a LinearLayout parent, zero height with weight 1 gives the list the space left over.
      LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
      listLayoutParams.weight = 1;

      // The adapter reads the participants object that the listeners change before they call
      // notifyDataSetChanged.
      userAdapter = new UserAdapter(getContext(), participants);
      userAdapter.setEnableToggleFollow(false);

      userListView = new OverscrollingListView(context, null, null);
      userListView.setLayoutParams(listLayoutParams);
      userListView.setCacheColorHint(0x00000000);
      userListView.setDividerHeight(scale(4));
      userListView.setDivider(ds);
      // After both headers are added, getHeaderViewsCount is 2; the long-click and remove
      // listeners subtract it, so list position 2 is participant 0.
      userListView.addHeaderView(headerLayout);
      userListView.addHeaderView(addParticipants);
      userListView.setAdapter(userAdapter);
      userListView.setOnItemLongClickListener(new ParticipantLongClickListener(GroupProfile.this));
    }

    // An edited group only redraws its participants; a new group first sends CheckUserInfo, whose
    // observer adds the signed-in user to participants.
    if (!isNew) {
      userAdapter.notifyDataSetChanged();
    } else {
      CheckUserInfo checkUserInfo = new CheckUserInfo();
      checkUserInfo.setObserver(new CheckUserObserver(this, true));
      operationHandler.sendOperation(checkUserInfo);
    }

    addStaticView(userListView);

    LinearLayout.LayoutParams saveLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaler.scale(48));

    save = new TextView(context);
    Utilities.setTextStyle(save, GetSocial.getInstance().getConfiguration().getTextStyle("callToAction"));
    save.setLayoutParams(saveLayout);
    save.setText(Localisation.getStrings().SaveButton);
    save.setBackgroundColor(Color.TRANSPARENT);
    save.setContentDescription("Save");
    save.setGravity(Gravity.CENTER);
    save.setOnClickListener(new SaveClickListener(GroupProfile.this));

    addStaticView(save);
  }

  /**
   * Shows bitmap as the round avatar and puts a grayscale copy of it in the backdrop; a null
   * bitmap throws at getWidth.
   */
  final void updateAvatar(Bitmap bitmap) {
    avatar.setBitmap(bitmap);

    // RGB_565 has no alpha channel, so any transparency in the source is lost in the copy.
    Bitmap blurBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
    Canvas blurCanvas = new Canvas(blurBitmap);
    ColorMatrix cm = new ColorMatrix();
    // Saturation 0 turns each pixel grey while keeping its brightness.
    cm.setSaturation(0);
    Paint paint = new Paint();
    paint.setColorFilter(new ColorMatrixColorFilter(cm));
    blurCanvas.drawBitmap(bitmap, 0, 0, paint);

    blurredAvatar.setImageBitmap(blurBitmap);
  }
}
