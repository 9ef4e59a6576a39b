/*
 * Models a feed activity parsed from a JSON payload and keeps its like state editable on the
 * client. parse unwraps the "activity" object for the guid and data fields, and reads text, image,
 * button and action from its optional properties. It resolves the owner through Entity.getEntity
 * and builds comment and like summaries from sibling objects. toggleLike sends a ToggleLike
 * operation and then flips the local like flag and count through toggleLikeLocaly, so the shown
 * state changes without a fresh parse. The text, button and action checks treat null and empty
 * strings alike.
 */
package im.getsocial.sdk.core.resources.entities;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.GetSocial.OnActionCompleteListener;
import im.getsocial.sdk.core.operation.GetSocialObserver;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.ToggleLike;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.CommentsSummary;
import im.getsocial.sdk.core.resources.LikeStatus;
import im.getsocial.sdk.core.resources.LikesSummary;
import im.getsocial.sdk.core.util.GsonHelper;

public class Activity extends Entity {

    private String text;
    /**
     * Only the first element is used, and it may be JSON null, which hasImageUrl rejects.
     */
    private JsonArray imageList;
    private String buttonText;
    private String action;
    private CoreEntity owner;
    private CommentsSummary commentsSummary;
    private LikesSummary likesSummary;
    private LikeStatus likeStatus;
    private boolean featured;
    private Long date;

    public Long getDate() {
        return this.date;
    }

    public boolean hasText() {
        return this.text != null && !this.text.isEmpty();
    }

    public String getText() {
        return this.text;
    }

    public boolean hasImageUrl() {
        return this.imageList != null && this.imageList.size() > 0 &&
                !GsonHelper.isNull(this.imageList.get(0));
    }

    public String getImageUrl() {
        // Returns null rather than throwing when the list is missing, empty or starts with a JSON
        // null.
        return hasImageUrl() ? imageList.get(0).getAsString() : null;
    }

    public CoreEntity getOwner() {
        return this.owner;
    }

    public CommentsSummary getCommentsSummary() {
        return this.commentsSummary;
    }

    public LikesSummary getLikesSummary() {
        return this.likesSummary;
    }

    public LikeStatus getLikeStatus() {
        return this.likeStatus;
    }

    public boolean hasButton() {
        // A button counts only when both its label and its action are non-empty, so a label
        // without an action gives false.
        return this.buttonText != null && !this.buttonText.isEmpty() && hasAction();
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public boolean hasAction() {
        return this.action != null && !this.action.isEmpty();
    }

    public String getAction() {
        return this.action;
    }

    public boolean isFeatured() {
        return this.featured;
    }

    @Override
    protected void parse(JsonObject json) throws Exception {
        super.parse(json.getAsJsonObject("activity"));

        JsonObject data = json.getAsJsonObject("activity").getAsJsonObject("data");


        // created_date is required: if the key is absent, data.get returns null and this line
        // throws, failing the whole parse.
        this.date = data.get("created_date").getAsLong();
        JsonObject properties = data.getAsJsonObject("properties");
        this.featured = GsonHelper.asBoolean(data.get("featured"), false);

        // Without a properties object, text, imageList, buttonText and action stay null. With one,
        // missing keys become "". Either way the has* checks return false.
        if (properties != null) {
            this.text = GsonHelper.asString(properties.get("text"), "");
            this.imageList = GsonHelper.asJsonArray(properties.get("image_list"), null);
            this.buttonText = GsonHelper.asString(properties.get("button_text"), "");
            this.action = GsonHelper.asString(properties.get("action"), "");
        }


        // getEntity returns null when the owner object has no recognised key, so owner may be null
        // after a successful parse.
        this.owner = (CoreEntity) Entity.getEntity(json.getAsJsonObject("relations").getAsJsonObject("data").getAsJsonObject("owner"));

        // commentsSummary stays null when the payload has no commentsCount, so callers of
        // getCommentsSummary must allow for null.
        if(json.has("commentsCount")) {
            this.commentsSummary = new ResourceFactory<>(CommentsSummary.class, json.getAsJsonObject("commentsCount")).get(0);
        }

        // likesSummary and likeStatus are read unconditionally. toggleLike and toggleLikeLocaly
        // dereference both, so both must be present before a like is toggled.
        this.likesSummary = new ResourceFactory<>(LikesSummary.class, json.getAsJsonObject("likesCount")).get(0);
        this.likeStatus = new ResourceFactory<>(LikeStatus.class, json.getAsJsonObject("likeStatus")).get(0);

    }

    public void toggleLike(final Context context, final boolean isComment) {

        // copy current value
        final ToggleLike operation = new ToggleLike();
        operation.id = this.getGuid();
        // Captured before toggleLikeLocaly flips the flag, so the operation carries the state from
        // before the toggle.
        operation.liked = this.likeStatus.isLiked();
        operation.setObserver(new GetSocialObserver(true, context) {
        });

        // With an action listener registered, the request and the local toggle run only if the
        // listener reports true. A false leaves both server and local state untouched.
        if(GetSocial.getInstance().getOnActionPerformListener() != null) {
            GetSocial.getInstance().getOnActionPerformListener().onActionPerform(isComment ? GetSocial.Action.LIKE_COMMENT : GetSocial.Action.LIKE_ACTIVITY, new OnActionCompleteListener() {
                @Override
                public void onActionComplete(boolean b) {
                    if(b) {
                        OperationHandler.getInstance().execute(operation);
                        toggleLikeLocaly();
                    }
                }
            });
        } else {
            OperationHandler.getInstance().execute(operation);
            toggleLikeLocaly();
        }

    }

    /**
     * Adjusts the count from the old flag before inverting it. For example, liked with 5 likes
     * becomes not liked with 4, and a second call restores liked with 5.
     */
    final void toggleLikeLocaly() {
        if(this.likeStatus.isLiked()) {
            // remove like
            this.likesSummary.setNumberOfLikes(this.likesSummary.getNumberOfLikes() - 1);
        } else {
            // add like
            this.likesSummary.setNumberOfLikes(this.likesSummary.getNumberOfLikes() + 1);
        }
        this.likeStatus.setLiked(!this.likeStatus.isLiked());
    }

}
