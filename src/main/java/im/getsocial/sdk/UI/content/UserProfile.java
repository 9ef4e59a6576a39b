/*
 * Shows one user's profile as a scrolling content view: a header with the round avatar over a
 * greyscale copy of it, an upload control on your own profile or a follow toggle on anyone else's,
 * a following/followers counter row, and a start-chat block for other users. The profile is either
 * given directly or fetched with a GetUser operation by guid; both paths go through handleEntity,
 * which stores the entity and calls update. update clears the scrolling content and rebuilds every
 * view, then fires and registers the two resource observers, which load the avatar image and set
 * the follow icon. A session observer runs update again whenever the user session becomes verified
 * or unidentified, so the layout is rebuilt with the same code each time.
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
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.AvatarView;
import im.getsocial.sdk.UI.components.InviteButton;
import im.getsocial.sdk.UI.components.LoadingIndicator;
import im.getsocial.sdk.UI.components.RoundedDrawable;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.observers.QueueableOperationObserver;
import im.getsocial.sdk.observers.ResourceChangedObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.operations.GetUser;
import im.getsocial.sdk.operations.UploadAvatar;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.resources.EntityBasic;
import im.getsocial.sdk.resources.RelationshipStatus;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.CompatibilityManager;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class UserProfile extends ContentView {
    /**
     * Rebuilt on every update from the current context; all pixel sizes in this view go through
     * it.
     */
    private Utilities.Scaler scaler;
    /**
     * Refreshed from Session.getInstance() at the start of each update; isMyProfile reads it, so
     * it must be set before that check runs.
     */
    Session session;
    /**
     * Set in handleEntity from entity.getEntityBasic(); supplies the display name, the guid for
     * the own-profile check, and the avatar URL.
     */
    EntityBasic entityBasic;
    Entity entity;
    /**
     * The follow state that drives the follow icon for another user's profile.
     */
    private RelationshipStatus relationshipStatus;
    /**
     * Each observer is created once per profile and re-registered on every update, so rebuilt
     * views are filled by the same instances.
     */
    private EntityBasicChangedObserver entityBasicChangedObserver = new EntityBasicChangedObserver();
    private RelationshipStatusChangedObserver relationshipStatusChangedObserver = new RelationshipStatusChangedObserver();
    private InviteButton inviteButton;

    private ImageView blurredAvatar;
    private AvatarView avatar;
    /**
     * Created only on your own profile, and only when external storage read or write permission is
     * granted.
     */
    private ImageView uploadAvatar;
    /**
     * Created only on another user's profile; the relationship observer guards its use with the
     * same isMyProfile check.
     */
    private ImageView toggleFollowing;
    private TextView followers;
    private TextView following;
    /**
     * Centred over the avatar and kept invisible except while an avatar upload is running.
     */
    LoadingIndicator progressBar;
    /**
     * Follow and following icons are loaded only in the other-user branch of update, the same
     * branch that creates toggleFollowing.
     */
    private Bitmap followBitmap;
    private Bitmap followingBitmap;

    public UserProfile(Context context, Entity entity) {
        super(context);

        // The entity is already at hand, so the view is built at once with no loading state.
        handleEntity(entity);
    }

    /**
     * Side length in pixels of the square avatar that is uploaded; also passed to the image
     * chooser and the path decoder.
     */
    private static final int SCALE_TO = 640;

    public UserProfile(Context context, String guid) {
        super(context);

        // Loading stays on until the GetUser operation reports back in either callback.
        setLoading(true);

        GetUser getUserOperation = new GetUser();
        getUserOperation.guid = guid;

        getUserOperation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                setLoading(false);

                // Only on success does the view get content; handleEntity builds it from the
                // fetched user.
                handleEntity(((GetUser) operation).user);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                setLoading(false);

                // On failure the loading state is cleared but no entity is set, so the view stays
                // empty apart from this toast.
                Toast.makeText(UserProfile.this.getContext(), "An error occured while trying to retrieve the requested user.", Toast.LENGTH_LONG).show();
            }
        });
        OperationHandler.getInstance().sendOperation(getUserOperation);
    }

    /**
     * Stores the entity and its basic data and relationship status before update runs, because
     * update and both observers read these fields. Each call also registers a further session
     * observer.
     */
    final void handleEntity(Entity entity) {
        this.entity = entity;
        this.entityBasic = entity.getEntityBasic();
        this.relationshipStatus = entity.getRelationshipStatus();

        // The title comes from the display name; the start-chat handler may later replace it.
        setTitle(entityBasic.getDisplayName());

        update();

        UserSession.getInstance().addUserSessionObserver(sessionObserverFor(this));
    }

    /**
     * Builds the session observer in a static context so it holds the profile only weakly and a
     * closed profile can be collected.
     */
    private static UserSession.UserSessionObserver sessionObserverFor(UserProfile profile) {
        final WeakReference<UserProfile> profileRef = new WeakReference<UserProfile>(profile);
        return new UserSession.UserSessionObserver() {
            @Override
            public void onUserSessionUpdated(UserSession session) {
                final UserProfile view = profileRef.get();
                // Only the verified and unidentified states trigger a rebuild. update replaces
                // views, so it is posted to the view's UI thread queue instead of running on the
                // thread that delivered the callback.
                if (view != null && (session.getState() == UserSession.State.verified || session.getState() == UserSession.State.unidentified))
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.update();
                        }
                    });
            }
        };
    }

    /**
     * Rebuilds the whole profile layout. Views are added in this order: the optional invite
     * button, the header, the counter row and, for another user, spacer, chat block and spacer.
     * Views that observers touch are stored in fields, and the observers are fired last, after
     * those fields exist.
     */
    final void update() {
        Context context = getContext();
        scaler = new Utilities.Scaler(getContext());
        session = Session.getInstance();

        // Clearing first keeps repeated updates, such as those from the session observer, from
        // stacking duplicate copies of the layout.
        scrollingContent.removeAllViews();

        // Put this first, since this can actually be hidden.

        // Invite Button
        LinearLayout.LayoutParams inviteButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaler.scale(48));
        inviteButton = new InviteButton(context);
        inviteButton.setLayoutParams(inviteButtonLayoutParams);
        inviteButton.setSource(PluginUtils.Source.Profile);
        inviteButton.setStyle(2);
        inviteButton.setRemovable(true);
        inviteButton.setContentDescription("Invite Friends");

        UserSession userSession = UserSession.getInstance();
        // The invite button is shown only for a verified session whose own user has no
        // "invite_button_hidden" property; an unidentified session never sees it.
        if (userSession.getState() == UserSession.State.verified &&
                !userSession.getUser().getEntityBasic().getProperties().has("invite_button_hidden")) {
            addScrollingView(inviteButton);
        }

        // Header
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaler.scale(172));
        FrameLayout headerFrameLayout = new FrameLayout(context);
        headerFrameLayout.setLayoutParams(headerLayoutParams);
        headerFrameLayout.setBackgroundColor(0xff40439f);

        addScrollingView(headerFrameLayout);

        // Avatar Background
        FrameLayout.LayoutParams blurredAvatarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        blurredAvatar = new ImageView(context);
        blurredAvatar.setLayoutParams(blurredAvatarLayoutParams);
        blurredAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerFrameLayout.addView(blurredAvatar);

        // Avatar Background Overlay
        FrameLayout.LayoutParams blurredAvatarViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View blurredAvatarView = new View(context);
        blurredAvatarView.setLayoutParams(blurredAvatarViewLayoutParams);
        // Translucent overlay drawn above the greyscale background so the avatar stands out
        // against it.
        blurredAvatarView.setBackgroundColor(0xc040439f);
        headerFrameLayout.addView(blurredAvatarView);

        // Avatar
        FrameLayout.LayoutParams avatarLayoutParams = new FrameLayout.LayoutParams(scaler.scale(108), scaler.scale(108));
        avatarLayoutParams.gravity = Gravity.CENTER;
        avatar = new AvatarView(context);
        avatar.setLayoutParams(avatarLayoutParams);
        avatar.setRound(true);
        avatar.setContentDescription("Avatar");
        headerFrameLayout.addView(avatar);

        // Progress
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
        progressBarLayoutParams.gravity = Gravity.CENTER;
        progressBar = new LoadingIndicator(context);
        progressBar.setLayoutParams(progressBarLayoutParams);
        progressBar.setVisibility(INVISIBLE);
        headerFrameLayout.addView(progressBar);

        // Needs session from this method and entityBasic from handleEntity; with no user in
        // session the profile is treated as someone else's.
        if (isMyProfile()) {
            // Upload avatar image
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    || context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                FrameLayout.LayoutParams uploadAvatarLayoutParams = new FrameLayout.LayoutParams(scaler.scale(32), scaler.scale(32));
                uploadAvatarLayoutParams.gravity = Gravity.CENTER;
                // With CENTER gravity the margins shift the icon from the header centre: 54 scaled
                // units right, which is the 108-unit avatar's radius, puts its centre on the
                // avatar's right edge, and 38 units down puts it in the lower half.
                uploadAvatarLayoutParams.leftMargin = scaler.scale(54);
                uploadAvatarLayoutParams.topMargin = scaler.scale(38);
                Bitmap uploadBitmap = GetSocial.getInstance().getConfiguration().getBitmap("profileUpload");
                uploadAvatar = new ImageView(context);
                uploadAvatar.setLayoutParams(uploadAvatarLayoutParams);
                uploadAvatar.setImageBitmap(uploadBitmap);
                headerFrameLayout.addView(uploadAvatar);

                View.OnClickListener uploadAvatarOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the avatar and the small icon open the same image chooser as the
                        // next content view.
                        next(new ImageChooser(getContext(), SCALE_TO, new ImageChooser.OnImageListener() {
                            @Override
                            public void onImagePath(String path) {
                                // A picked file is decoded first and then goes through the same
                                // scale-and-crop path as a bitmap handed over directly.
                                onImageBitmap(Utilities.getBitmapFromPath(path, SCALE_TO, SCALE_TO, true));
                            }

                            @Override
                            public void onImageBitmap(Bitmap bitmap) {
                                // Scales so the shorter side becomes SCALE_TO, then crops a
                                // centred square. For a 1280 by 960 image the factor is 640/960,
                                // about 0.667, giving 853 by 640; the centre is (426, 320), so the
                                // crop starts at x = 106, y = 0 and keeps 640 by 640.
                                float maxScaleFactor = (float) SCALE_TO / Math.min(bitmap.getWidth(), bitmap.getHeight());

                                int scaledWidth = (int) (maxScaleFactor * bitmap.getWidth());
                                int scaledHeight = (int) (maxScaleFactor * bitmap.getHeight());
                                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);

                                int scaledCenterX = scaledWidth / 2;
                                int scaledCenterY = scaledHeight / 2;

                                int x = scaledCenterX - (SCALE_TO / 2);
                                int y = scaledCenterY - (SCALE_TO / 2);

                                bitmap = Bitmap.createBitmap(bitmap, x, y, SCALE_TO, SCALE_TO);

                                // The cropped bitmap is shown locally before the upload starts, so
                                // the new avatar appears without waiting for the server.
                                updateAvatar(bitmap);

                                progressBar.setVisibility(VISIBLE);

                                UploadAvatar uploadAvatar = new UploadAvatar();
                                uploadAvatar.bitmap = bitmap;

                                uploadAvatar.setObserver(new QueueableOperationObserver(true) {
                                    @Override
                                    protected void onSuccess(OperationBase operation) {
                                        // The URL the upload returns is stored on the profile's
                                        // basic data.
                                        entityBasic.setAvatar(((UploadAvatar) operation).url);

                                        progressBar.setVisibility(INVISIBLE);
                                    }

                                    // The progress indicator is hidden in all three outcomes:
                                    // success, queued for later, and failure.
                                    @Override
                                    protected void onQueue(OperationBase operation) {
                                        progressBar.setVisibility(INVISIBLE);
                                    }

                                    @Override
                                    protected void onFailure(OperationBase operation) {
                                        progressBar.setVisibility(INVISIBLE);
                                    }
                                });
                                operationHandler.sendOperation(uploadAvatar);
                            }
                        }));
                    }
                };
                avatar.setOnClickListener(uploadAvatarOnClickListener);
                uploadAvatar.setOnClickListener(uploadAvatarOnClickListener);
            }
        } else {
            // Follow/Unfollow
            FrameLayout.LayoutParams followingLayoutParams = new FrameLayout.LayoutParams(scaler.scale(32), scaler.scale(32));
            followingLayoutParams.gravity = Gravity.CENTER;
            followingLayoutParams.leftMargin = scaler.scale(54);
            followingLayoutParams.topMargin = scaler.scale(38);
            toggleFollowing = new ImageView(context);
            toggleFollowing.setLayoutParams(followingLayoutParams);
            headerFrameLayout.addView(toggleFollowing);

            View.OnClickListener toggleFollowingOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping either the avatar or the icon toggles the follow state; the icon
                    // image is set by the relationship observer, not here.
                    entity.toggleFollow(getContext());
                }
            };
            avatar.setOnClickListener(toggleFollowingOnClickListener);
            toggleFollowing.setOnClickListener(toggleFollowingOnClickListener);

            followBitmap = GetSocial.getInstance().getConfiguration().getBitmap("profileFollow");
            followingBitmap = GetSocial.getInstance().getConfiguration().getBitmap("profileFollowing");
        }

        // Counter Container
        LinearLayout.LayoutParams counterContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaler.scale(48));
        counterContainerLayoutParams.setMargins(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
        LinearLayout counterContainerLinearLayout = new LinearLayout(context);
        counterContainerLinearLayout.setLayoutParams(counterContainerLayoutParams);
        counterContainerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // White background with corners rounded to a radius of 4 scaled units, set through the
        // compatibility helper.
        CompatibilityManager.viewSetBackground(counterContainerLinearLayout, new RoundedDrawable(0xffffffff, scaler.scale(4), RoundedDrawable.ROUND_TYPE.ROUNDED));

        addScrollingView(counterContainerLinearLayout);

        // Following Column Layout
        LinearLayout.LayoutParams followingButtonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Zero width with weight 1 on both columns splits the row evenly on either side of the
        // 1-unit separator.
        followingButtonLayoutParams.weight = 1;
        LinearLayout followingButtonLinearLayout = new LinearLayout(context);
        followingButtonLinearLayout.setLayoutParams(followingButtonLayoutParams);
        followingButtonLinearLayout.setOrientation(LinearLayout.VERTICAL);
        followingButtonLinearLayout.setGravity(Gravity.CENTER);
        counterContainerLinearLayout.addView(followingButtonLinearLayout);

        // Following Count
        LinearLayout.LayoutParams followingCountTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Stored in a field and styled here, but this method sets no text on it.
        following = new TextView(context);
        following.setLayoutParams(followingCountTextViewLayoutParams);
        following.setTextSize(14);
        following.setTextColor(0xff323945);
        following.setTypeface(Typeface.DEFAULT_BOLD);
        following.setContentDescription("Following");

        followingButtonLinearLayout.addView(following);

        // Following Label
        LinearLayout.LayoutParams followingLabelTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView followingLabel = new TextView(context);
        followingLabel.setLayoutParams(followingLabelTextViewLayoutParams);
        followingLabel.setTextSize(14);
        followingLabel.setTextColor(0xff333333);
        followingLabel.setText(Localisation.getStrings().Following);

        followingButtonLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the column currently does nothing.
            }
        });
        followingButtonLinearLayout.addView(followingLabel);

        // Separator
        LinearLayout.LayoutParams followerButtonSeparatorLayoutParams = new LinearLayout.LayoutParams(scaler.scale(1), LinearLayout.LayoutParams.MATCH_PARENT);
        View followerButtonSeparator = new View(context);
        followerButtonSeparator.setLayoutParams(followerButtonSeparatorLayoutParams);
        followerButtonSeparator.setBackgroundColor(Color.TRANSPARENT);

        counterContainerLinearLayout.addView(followerButtonSeparator);

        // Follower Column Layout
        LinearLayout.LayoutParams followerButtonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        followerButtonLayoutParams.weight = 1;
        LinearLayout followerButtonLinearLayout = new LinearLayout(context);
        followerButtonLinearLayout.setLayoutParams(followerButtonLayoutParams);
        followerButtonLinearLayout.setOrientation(LinearLayout.VERTICAL);
        followerButtonLinearLayout.setGravity(Gravity.CENTER);
        counterContainerLinearLayout.addView(followerButtonLinearLayout);

        // Follower Count
        LinearLayout.LayoutParams followerCountTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        followers = new TextView(context);
        followers.setLayoutParams(followerCountTextViewLayoutParams);
        followers.setTextSize(14);
        followers.setTextColor(0xff323945);
        followers.setTypeface(Typeface.DEFAULT_BOLD);
        followers.setContentDescription("Followers");
        followerButtonLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the column currently does nothing.
            }
        });
        followerButtonLinearLayout.addView(followers);

        // Follower Label
        LinearLayout.LayoutParams followerLabelTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView followerLabel = new TextView(context);
        followerLabel.setLayoutParams(followerLabelTextViewLayoutParams);
        followerLabel.setTextSize(14);
        followerLabel.setTextColor(0xff333333);
        followerLabel.setText(Localisation.getStrings().Followers);
        followerButtonLinearLayout.addView(followerLabel);

        // Trailing Header blank spacer
        if (!isMyProfile()) {
            // Zero-size spacers of weight 1 before and after the chat block share any leftover
            // height, centring the block when the parent is a weighted LinearLayout.
            LinearLayout.LayoutParams topBlankSpacerLayoutParams = new LinearLayout.LayoutParams(0, 0);
            topBlankSpacerLayoutParams.weight = 1;
            View topBlankSpacer = new View(context);
            topBlankSpacer.setLayoutParams(topBlankSpacerLayoutParams);

            addScrollingView(topBlankSpacer);

            // Start Chat
            LinearLayout startChatLinearLayout = new LinearLayout(context);
            startChatLinearLayout.setOrientation(LinearLayout.VERTICAL);
            startChatLinearLayout.setGravity(Gravity.CENTER);
            startChatLinearLayout.setContentDescription("Start Chat");

            startChatLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Authentication comes first, so a user who was not signed in is asked to sign
                    // in before a chat can start.
                    Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                        @Override
                        public void onAuthenticatedUser() {
                            if (session.has(Session.Entity.Type.USER)) {
                                // After signing in, the user may turn out to own this profile; the
                                // block is then hidden and the title changed instead of opening a
                                // chat with yourself.
                                if (session.get(Session.Entity.Type.USER).getGuid().equals(entityBasic.getGuid())) {
                                    setTitle("My profile");
                                    startChatLinearLayout.setVisibility(View.GONE);
                                } else {
                                    // Otherwise a chat view for this entity is opened as the next
                                    // content view.
                                    next(Chat.constructForEntity(getContext(), entity));
                                }
                            }
                        }
                    });
                }
            });

            addScrollingView(startChatLinearLayout);

            // Start Chat Button Label
            LinearLayout.LayoutParams startChatLabelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView startChatLabel = new TextView(context);
            startChatLabel.setLayoutParams(startChatLabelLayoutParams);
            startChatLabel.setTextColor(0xff323945);
            startChatLabel.setTextSize(18);
            startChatLabel.setIncludeFontPadding(false);
            startChatLabel.setText(Localisation.getStrings().ProfileSendChatMessageButton);
            startChatLinearLayout.addView(startChatLabel);

            // Start Chat Button Icon
            LinearLayout.LayoutParams startChatIconImageViewLayoutParams = new LinearLayout.LayoutParams(scaler.scale(60), scaler.scale(60));
            startChatIconImageViewLayoutParams.topMargin = scaler.scale(16);
            ImageView startChatIconImageView = new ImageView(context);
            startChatIconImageView.setLayoutParams(startChatIconImageViewLayoutParams);
            Bitmap startChatIconBitmap = GetSocial.getInstance().getConfiguration().getBitmap("profileStartChat");
            startChatIconImageView.setImageBitmap(startChatIconBitmap);
            startChatLinearLayout.addView(startChatIconImageView);

            // Trailing blank space
            LinearLayout.LayoutParams bottomBlankSpacerLayoutParams = new LinearLayout.LayoutParams(0, 0);
            bottomBlankSpacerLayoutParams.weight = 1;
            View bottomBlankSpacer = new View(context);
            bottomBlankSpacer.setLayoutParams(bottomBlankSpacerLayoutParams);
            addScrollingView(bottomBlankSpacer);
        }

        // Each observer is called once by hand so the avatar and follow icon are filled in right
        // away, then registered for later changes. This has to come after all views are built,
        // because the observers use avatar and toggleFollowing.
        entityBasicChangedObserver.onResourceChanged();
        entityBasic.addResourceChangedObserver(entityBasicChangedObserver);
        relationshipStatusChangedObserver.onResourceChanged();
        relationshipStatus.addResourceChangedObserver(relationshipStatusChangedObserver);
    }

    private boolean isMyProfile() {
        // True only when a user is in the session and its guid equals this profile's guid.
        return session.has(Session.Entity.Type.USER) && session.get(Session.Entity.Type.USER).getGuid().equals(entityBasic.getGuid());
    }

    /**
     * Reloads the avatar whenever the profile's basic data changes, asking GetImage for the avatar
     * view's current pixel size.
     */
    class EntityBasicChangedObserver extends ResourceChangedObserver {
        public EntityBasicChangedObserver() {
            super(true);
        }

        @Override
        protected void onResourceChanged() {
            // Reads the URL through entity.getEntityBasic(), the same object stored in entityBasic
            // by handleEntity.
            GetImage getImageOperation = new GetImage(entity.getEntityBasic().getAvatar(), avatar.getWidth(), avatar.getHeight());
            getImageOperation.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    updateAvatar(((GetImage) operation).bitmap);
                }

                @Override
                protected void onFailure(OperationBase operation) {
                }
            });
            operationHandler.sendOperation(getImageOperation);
        }
    }

    /**
     * Shows the bitmap in the round avatar and makes a greyscale copy of it as the header
     * background; it is used both by image loads and by the local preview of an upload.
     */
    final void updateAvatar(Bitmap bitmap) {
        avatar.setBitmap(bitmap);

        // Greyscale copy of the avatar as header background
        Bitmap greyscaleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(greyscaleBitmap);
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the colour matrix into a greyscale conversion, applied as the source
        // is drawn onto the new canvas at the origin.
        cm.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(bitmap, 0, 0, paint);
        blurredAvatar.setImageBitmap(greyscaleBitmap);
    }

    private class RelationshipStatusChangedObserver extends ResourceChangedObserver {
        public RelationshipStatusChangedObserver() {
            super(true);
        }

        @Override
        protected void onResourceChanged() {
            // This guard matches the one in update, so toggleFollowing and the two follow icons
            // are always set when they are used here.
            if (!isMyProfile()) {
                toggleFollowing.setImageBitmap(relationshipStatus.isFollowing() ? followingBitmap : followBitmap);
            }
        }
    }
}
