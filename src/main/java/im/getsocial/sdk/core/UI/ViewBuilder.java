package im.getsocial.sdk.core.UI;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.builder.OnContentViewListener;
import im.getsocial.sdk.core.util.GsonHelper;

/**
 * Makes one screen of the SDK and shows it over the game's activity. The settings survive as
 * JSON through onSerialize and onDeserialize.
 */
public abstract class ViewBuilder {

    private String title;

    public ViewBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void onSerialize(JsonObject jo) {
        GsonHelper.putOptProperty(jo, "title", title);
    }

    public void onDeserialize(JsonObject jo) {
        title = GsonHelper.asString(jo.get("title"), null);
    }

    protected abstract void getContentView(Context context, OnContentViewListener onContentViewListener);

    /**
     * Builds the screen for the activity the SDK last resumed with and shows it there.
     */
    public void show() {
        final GetSocial getSocial = GetSocial.getInstance();
        if (getSocial.getActivity() == null) {
            return;
        }
        show(getSocial.getActivity());
    }

    /**
     * Builds the screen for the given activity and shows it over the SDK's activity.
     */
    public void show(Activity activity) {
        final GetSocial getSocial = GetSocial.getInstance();
        getContentView(activity, new OnContentViewListener() {
            @Override
            public void onContentView(ContentView contentView) {
                getSocial.showView(contentView);
            }
        });
    }
}
