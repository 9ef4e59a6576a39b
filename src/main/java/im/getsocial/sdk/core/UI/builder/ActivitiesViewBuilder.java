/*
 * Builds the activity feed screen, optionally limited to a group and a set of tags, and can save
 * and restore those settings as JSON. getContentView creates the Activities content: it is
 * group-scoped when a group is set and unscoped otherwise, and the title is applied if one was
 * given. If the global GetSocial action listener is registered, the content is delivered only
 * after that listener reports that OPEN_ACTIVITIES was not prevented. Otherwise it goes straight
 * to the listener.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.GetSocial.OnActionPerformListener;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.Activities;
import im.getsocial.sdk.core.util.GsonHelper;

public class ActivitiesViewBuilder extends ViewBuilder {
    /**
     * Null means the unscoped feed; tags only take effect when this is non-null.
     */
    private String group;
    private String[] tags;

    protected ActivitiesViewBuilder() {
    }

    public static ActivitiesViewBuilder construct() {
        return new ActivitiesViewBuilder();
    }

    public static ActivitiesViewBuilder construct(String group, String[] tags) {
        ActivitiesViewBuilder builder = new ActivitiesViewBuilder();
        builder.group = group;
        // The caller's array is kept as given, not copied.
        builder.tags = tags;
        return builder;
    }

    /**
     * Overridden only to narrow the return type so calls can be chained on this builder.
     */
    @Override
    public ActivitiesViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public void onSerialize(JsonObject jo) {
        super.onSerialize(jo);
        GsonHelper.putOptProperty(jo, "group", group);

        // Null tags leave the "tags" key out, while an empty array is written as "tags": [].
        if (tags != null) {
            JsonArray tagsJson = new JsonArray();
            for (String tag : tags) {
                tagsJson.add(tag);
            }
            jo.add("tags", tagsJson);
        }
    }

    @Override
    public void onDeserialize(JsonObject jo) {
        super.onDeserialize(jo);
        group = GsonHelper.asString(jo.get("group"), null);

        // Gson returns null for a missing key, so an absent "tags" leaves the current tags
        // untouched. A value of ["a","b"] gives a two-element array.
        JsonArray tagsJson = jo.getAsJsonArray("tags");
        if (tagsJson != null) {
            tags = new String[tagsJson.size()];
            for (int i = 0; i < tags.length; i++) {
                // Each element must be a JSON primitive. Gson's getAsString throws on a JSON null
                // element.
                tags[i] = tagsJson.get(i).getAsString();
            }
        }
    }

    @Override
    protected void getContentView(final Context context, final OnContentViewListener onContentViewListener) {
        final Activities activities;

        if (group != null) {
            // Tags are sent as one comma-joined string, for example {"news","pvp"} becomes
            // "news,pvp". A null tags array is passed on as null.
            final String tagsParam = tags != null ? TextUtils.join(",", tags) : null;
            activities = new Activities(context, group, tagsParam);
        } else {
            activities = new Activities(context);
        }

        if (getTitle() != null) {
            activities.setTitle(getTitle());
        }

        // With a listener present, delivery depends on its callback. If the action is prevented,
        // onContentView is never called.
        if (GetSocial.getInstance().getOnActionPerformListener() != null) {
            GetSocial.getInstance().getOnActionPerformListener().onActionPerform(GetSocial.Action.OPEN_ACTIVITIES, new OnActionPerformListener.OnPreventActionCallback() {
                @Override
                public void onIsPrevented(boolean isPrevented) {
                    if (!isPrevented) {
                        onContentViewListener.onContentView(activities);
                    }
                }
            });
            // The return stops the content from also being delivered directly, which would hand it
            // over twice.
            return;
        }
        onContentViewListener.onContentView(activities);
    }
}
