/*
 * Builds the view for one activity entry in code: an avatar and name row with text and time, an
 * optional image with a call-to-action button, a likes/comments/like row, a divider and a hidden
 * load-more button. setResource stores the bound activity's sub-resources in package-visible
 * fields and registers one observer per sub-resource. The observer classes read those fields and
 * the child views to refresh the display. The click listeners also hold this view and read the
 * bound activity from the same fields.
 */
package im.getsocial.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.ResourceChangedObserver;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resources.ActivityBasic;
import im.getsocial.sdk.resources.CommentsSummary;
import im.getsocial.sdk.resources.LikeStatus;
import im.getsocial.sdk.resources.LikesSummary;
import im.getsocial.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class Activity extends LinearLayout {
    /**
     * These bitmaps are read from the GetSocial configuration once, when this class is first
     * loaded, so the SDK configuration has to be available before the first Activity view is
     * created. DEFAULT_AVATAR and PLACEHOLDER_ACTIVITY_IMAGE are package-visible because the
     * observers reset views to them.
     */
    static final Bitmap DEFAULT_AVATAR = GetSocial.getInstance().getConfiguration().getBitmap("defaultAvatar");
    static final Bitmap PLACEHOLDER_ACTIVITY_IMAGE = GetSocial.getInstance().getConfiguration().getBitmap("placeholderActivityImage");
    private static final Bitmap GAME_BADGE = GetSocial.getInstance().getConfiguration().getBitmap("gameBadge");

    /**
     * The bound activity and the five sub-resources taken from it. setResource replaces all of
     * them together, and the observers read them on every refresh. commentsSummary may be null.
     */
    im.getsocial.sdk.resources.Activity activity;
    ActivityBasic activityBasic;
    Resource owner;
    LikesSummary likesSummary;
    LikeStatus likeStatus;
    CommentsSummary commentsSummary;

    /**
     * Field initialisers run after super(context), so getContext() is already set here. The scaler
     * turns the fixed sizes used below into the values passed to the layout params.
     */
    Utilities.Scaler scaler = new Utilities.Scaler(getContext());

    /**
     * One observer per sub-resource, created once and reused across setResource calls. This lets
     * the same instances be removed from the old resources and added to the new ones. The true
     * flag is the inUiThread argument of ResourceChangedObserver.
     */
    private ResourceChangedObserver activityBasicChangedObserver = new ActivityBasicObserver(this, true);
    private ResourceChangedObserver ownerBasicChangedObserver = new OwnerObserver(this, true);
    private ResourceChangedObserver likesSummaryChangedObserver = new LikesSummaryObserver(this, true);
    private ResourceChangedObserver likeStatusChangedObserver = new LikeStatusObserver(this, true);
    private ResourceChangedObserver commentsSummaryChangedObserver = new CommentsSummaryObserver(this, true);

    /**
     * When true, root clicks no longer open the activity (see ContentClickListener) and the
     * comments count is hidden.
     */
    boolean commentsViewBehaviour;

    AvatarView avatar;
    MultiTextView name;
    ImageView gameBadge;
    TextView content;
    TextView time;
    FrameLayout extrasContainer;
    ImageView image;
    Button button;
    Likes likes;
    Comments comments;
    Like like;
    private View divider;
    private AssetButton loadMore;

    /**
     * Builds the whole view tree once; afterwards only visibility, text, bitmaps and a few layout
     * params change. The contentView is handed to the listeners that open other screens.
     */
    public Activity(Context context, ContentView contentView) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        // Add click listener to the root element
        setOnClickListener(new ContentClickListener(this, contentView));

        // Row 1 holds the avatar on the left, then a column with the name (plus game badge), the
        // text and the time.
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        {
            // 1st row
            LinearLayout row1 = new LinearLayout(context);
            row1.setLayoutParams(layoutParams1);
            row1.setOrientation(LinearLayout.HORIZONTAL);
            addView(row1);

            // The avatar is a 36 square with 10 on every side, so it takes 10 + 36 + 10 = 56
            // across. That 56 is the left offset the rows below reuse to line up with the text
            // column.
            LayoutParams layoutParams11 = new LayoutParams(scaler.scale(36), scaler.scale(36));
            int inset =scaler.scale(10);
            layoutParams11.setMargins(inset, inset, inset, inset);
            {
                // Avatar
                avatar = new AvatarView(getContext());
                avatar.setBitmap(DEFAULT_AVATAR);
                avatar.setLayoutParams(layoutParams11);
                avatar.setContentDescription("User Avatar");
                avatar.setOnClickListener(new AvatarClickListener(this));
                row1.addView(avatar);
            }

            // Width 0 with weight 1 lets the text column take all the width left in the row after
            // the avatar.
            LayoutParams layoutParams12 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            layoutParams12.weight = 1;
            layoutParams12.setMargins(0, scaler.scale(10), scaler.scale(10), 0);
            {
                // Vertical layout
                LinearLayout layout = new LinearLayout(getContext());
                layout.setLayoutParams(layoutParams12);
                layout.setOrientation(LinearLayout.VERTICAL);
                row1.addView(layout);

                LayoutParams layoutParams121 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                {
                    // Name horizontal layout
                    LinearLayout nameLayout = new LinearLayout(getContext());
                    nameLayout.setLayoutParams(layoutParams121);
                    nameLayout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.addView(nameLayout);

                    // Width 0 and weight 1 let the single-line name fill the space while keeping
                    // room for the badge at its right.
                    LayoutParams layoutParams1211 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    layoutParams1211.weight = 1;
                    {
                        // Name
                        name = new MultiTextView(getContext());
                        name.setLayoutParams(layoutParams1211);
                        name.setContentDescription("Owner Name");
                        name.setMaxLines(1);
                        nameLayout.addView(name);
                    }

                    LayoutParams layoutParams1212 = new LayoutParams(scaler.scale(14), scaler.scale(14));
                    layoutParams1212.leftMargin = scaler.scale(5);
                    layoutParams1212.gravity = Gravity.CENTER_VERTICAL;
                    {
                        // Game badge for entity owner
                        gameBadge = new ImageView(context);
                        gameBadge.setLayoutParams(layoutParams1212);
                        gameBadge.setImageBitmap(GAME_BADGE);
                        // Hidden until OwnerObserver finds an owner that is not a user.
                        gameBadge.setVisibility(GONE);
                        nameLayout.addView(gameBadge);
                    }
                }
                {
                    // Content
                    content = new TextView(getContext());
                    Utilities.setTextStyle(content, GetSocial.getInstance().getConfiguration().getTextStyle("content"));
                    // Overflowing text is cut with an ellipsis; the line limit comes from
                    // setMaxLinesLimit.
                    content.setEllipsize(TextUtils.TruncateAt.END);
                    layout.addView(content);
                }
                {
                    // Date
                    time = new TextView(getContext());
                    Utilities.setTextStyle(time, GetSocial.getInstance().getConfiguration().getTextStyle("timestamp"));
                    time.setContentDescription("Time");
                    layout.addView(time);
                }
            }
        }
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The left margin of 56 lines the image and button up under the text column.
        layoutParams2.setMargins(scaler.scale(56), scaler.scale(10), scaler.scale(10), 0);
        {
            extrasContainer = new FrameLayout(context);
            extrasContainer.setLayoutParams(layoutParams2);
            extrasContainer.setVisibility(GONE);
            addView(extrasContainer);

            // Get the width of the image from the preferred window width minus the margins, the height from the ratio
            int imageWidth = GetSocial.getInstance().getConfiguration().getPreferredWindowWidth()
                    - GetSocial.getInstance().getConfiguration().getDimension("contentMarginLeft", scaler)
                    - GetSocial.getInstance().getConfiguration().getDimension("contentMarginRight", scaler)
                    - layoutParams2.leftMargin
                    - layoutParams2.rightMargin;
            // Example: a preferred width of 400, content margins of 10 and 10, and this
            // container's margins of 56 and 10 from the scaler give 400 - 10 - 10 - 56 - 10 = 314.
            // With a ratio of 0.5 the height is (int) 157.0 = 157; the cast drops any fraction.
            int imageHeight = (int) (imageWidth * GetSocial.getInstance().getConfiguration().getAspectRatio("activityImageRatio"));

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            image = new ImageView(context);
            image.setLayoutParams(layoutParams);
            // The image starts hidden with the placeholder set; ActivityImageRunnable decides
            // whether it shows.
            image.setImageBitmap(PLACEHOLDER_ACTIVITY_IMAGE);
            image.setVisibility(GONE);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new ImageClickListener(this));
            extrasContainer.addView(image);

            // These are the with-image settings, placing the button at the bottom-right over the
            // image. ActivityBasicObserver switches it to full width with no margins when there is
            // no image.
            FrameLayout.LayoutParams layoutParams2_1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, scaler.scale(32));
            layoutParams2_1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams2_1.setMargins(scaler.scale(10), 0, scaler.scale(10), scaler.scale(10));
            {
                button = new Button(context);
                button.setLayoutParams(layoutParams2_1);
                button.setPadding(scaler.scale(8), 0, scaler.scale(8), 0);
                button.setMinimumWidth(scaler.scale(64));
                button.setVisibility(GONE);
                Utilities.setTextStyle(button, GetSocial.getInstance().getConfiguration().getTextStyle("activityCallToAction"));
                Utilities.setViewBackground(getResources(), button, "activityCallToActionButtonNormal", "activityCallToActionButtonPressed");
                extrasContainer.addView(button);
            }
        }

        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        {
            RelativeLayout row2 = new RelativeLayout(getContext());
            row2.setLayoutParams(layoutParams3);
            // Row 2 is padded 56 on the left to match the text column. The RelativeLayout puts the
            // likes at the left, the comments to their right and the like toggle at the right
            // edge.
            row2.setPadding(scaler.scale(56), 0, 0, 0);
            addView(row2);

            RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp0.setMargins(0, 0, scaler.scale(4), 0);
            rlp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            {
                // Likes
                likes = new Likes(context);
                // An id is needed only so rlp1 can refer to this view with RIGHT_OF; both places
                // use the same hashCode value.
                likes.setId(likes.hashCode());
                likes.setLayoutParams(rlp0);
                likes.setContentDescription("Likes");
                likes.setOnClickListener(new LikesClickListener(this, contentView));
                row2.addView(likes);
            }

            RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp1.addRule(RelativeLayout.RIGHT_OF, likes.hashCode());
            {
                // Comments
                comments = new Comments(getContext());
                comments.setLayoutParams(rlp1);
                comments.setContentDescription("Comments");
                comments.setOnClickListener(new CommentsClickListener(this, contentView));
                row2.addView(comments);
            }

            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(scaler.scale(32), scaler.scale(32));
            rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp2.addRule(RelativeLayout.CENTER_VERTICAL);
            rlp2.setMargins(0, 0, scaler.scale(3), 0);
            {
                // Like
                like = new Like(getContext());
                like.setLayoutParams(rlp2);
                // A padding of 7 on each side of a 32 square leaves 32 - 14 = 18 for the like icon
                // itself.
                like.setPadding(scaler.scale(7), scaler.scale(7), scaler.scale(7), scaler.scale(7));
                like.setContentDescription("Activity Like");
                like.setOnClickListener(new LikeClickListener(this));
                row2.addView(like);
            }
        }

        // The divider height comes from the configured "divider" dimension.
        // setCommentsViewBehaviour later changes its left margin of 56.
        LayoutParams layoutParams4 = new LayoutParams(LayoutParams.MATCH_PARENT, GetSocial.getInstance().getConfiguration().getDimension("divider", scaler));
        layoutParams4.leftMargin = scaler.scale(56);
        {
            divider = new View(getContext());
            divider.setLayoutParams(layoutParams4);
            divider.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor("divider"));
            addView(divider);
        }

        LayoutParams layoutParams5 = new LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(48));
        layoutParams5.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        {
            // More Comments Link
            loadMore = new AssetButton(getContext(), "loadMoreButtonNormal", "loadMoreButtonPressed");
            loadMore.setLayoutParams(layoutParams5);
            loadMore.setText(Localisation.getStrings().CommentsMoreCommentsButton);
            loadMore.setTextStyle(GetSocial.getInstance().getConfiguration().getTextStyle("callToAction"));
            loadMore.setTextYOffsets(GetSocial.getInstance().getConfiguration().getDimension("callToActionTextYOffsetNormal", scaler),
                    GetSocial.getInstance().getConfiguration().getDimension("callToActionTextYOffsetPressed", scaler));

            loadMore.setVisibility(View.GONE);
            loadMore.setOnClickListener(new LoadMoreClickListener(this));
            addView(loadMore);
        }
    }

    /**
     * couple only moves the divider: true runs it to the left edge, false keeps the 56 indent. The
     * existing layout params are edited and set back so the new margin is applied.
     */
    public void setCommentsViewBehaviour(boolean enabled, boolean couple) {
        commentsViewBehaviour = enabled;

        // Divider
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
        layoutParams.leftMargin = scaler.scale(couple ? 0 : 56);
        divider.setLayoutParams(layoutParams);

        // Comments
        comments.setVisibility(enabled ? GONE : VISIBLE);
    }

    public boolean getCommentsViewBehaviour() {
        return commentsViewBehaviour;
    }

    public void setMaxLinesLimit(boolean limit) {
        // Limited text shows at most 3 lines, otherwise up to 100, with overflow ellipsized at the
        // end.
        content.setMaxLines(limit ? 3 : 100);
    }

    public void showMoreCommentsBar(boolean visible) {
        loadMore.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Passing the instance already bound does nothing, so repeated binds neither re-register
     * observers nor reload images. Otherwise the observers are detached from the old resources,
     * the new ones are taken and attached, and each observer is fired once.
     */
    public void setResource(im.getsocial.sdk.resources.Activity activity) {
        if (activity != this.activity) {
            // Remove observers
            if (this.activity != null) {
                this.activityBasic.removeResourceChangedObserver(this.activityBasicChangedObserver);
                this.owner.removeResourceChangedObserver(this.ownerBasicChangedObserver);
                this.likesSummary.removeResourceChangedObserver(this.likesSummaryChangedObserver);
                this.likeStatus.removeResourceChangedObserver(this.likeStatusChangedObserver);
                if (this.commentsSummary != null) {
                    this.commentsSummary.removeResourceChangedObserver(this.commentsSummaryChangedObserver);
                }
            }

            // Set members
            this.activity = activity;
            this.activityBasic = this.activity.getActivityBasic();
            this.owner = this.activity.getOwner();
            this.likesSummary = this.activity.getLikesSummary();
            this.likeStatus = this.activity.getLikeStatus();
            this.commentsSummary = this.activity.getCommentsSummary();

            // Add observers
            this.activityBasic.addResourceChangedObserver(this.activityBasicChangedObserver);
            this.owner.addResourceChangedObserver(this.ownerBasicChangedObserver);
            this.likesSummary.addResourceChangedObserver(this.likesSummaryChangedObserver);
            this.likeStatus.addResourceChangedObserver(this.likeStatusChangedObserver);

            // Time to update
            this.activityBasicChangedObserver.callOnResourceChanged();
            this.ownerBasicChangedObserver.callOnResourceChanged();
            this.likesSummaryChangedObserver.callOnResourceChanged();
            this.likeStatusChangedObserver.callOnResourceChanged();

            // When the activity has no comments summary, no comments observer is registered and
            // the comments count is not updated.
            if (this.commentsSummary != null) {
                this.commentsSummary.addResourceChangedObserver(this.commentsSummaryChangedObserver);
                this.commentsSummaryChangedObserver.callOnResourceChanged();
            }
        }
    }

    /**
     * Only the comments and root listeners are removed; the likes, like toggle, avatar, image and
     * button keep theirs.
     */
    public void disableClick() {
        // Remove comments click listener
        comments.setOnClickListener(null);

        // Remove root click listener
        this.setOnClickListener(null);
    }
}
