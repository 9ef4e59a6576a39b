/*
 * Holds one push notification's guid, message, user guid and raw action list. It can be built from
 * a JSON payload, from separate intent extras, or from a Parcel, and it is passed between
 * components as a Parcelable. It is valid when guid, message and user guid are all non-null. The
 * actions are optional, and they are parsed and run only when performActions is called.
 */
package im.getsocial.sdk.gcm;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationObject implements Parcelable {

    private String guid;
    private String message;
    private String actions;
    private String userGuid;

    public NotificationObject(String payload) {
        // If a required key is missing, the JSONException leaves the later fields null, so isValid
        // reports false. optString gives "" for a missing "a", which parse treats as a JSON error
        // and turns into an empty list.
        try {
            JSONObject jsonObject = new JSONObject(payload);
            guid = jsonObject.getString("g_nid");
            message = jsonObject.getJSONObject("aps").getString("alert");
            userGuid = jsonObject.getString("uid");
            actions = jsonObject.optString("a");
        } catch (JSONException e) {
            //nothing to do here
        }
    }

    public NotificationObject(Intent intent) {
        this.guid = intent.getStringExtra("g_nid");
        // The message extra is named "message" here, while a JSON payload uses aps.alert instead.
        this.message = intent.getStringExtra("message");
        this.userGuid = intent.getStringExtra("uid");
        this.actions = intent.getStringExtra("a");
    }

    public NotificationObject(Parcel in) {
        // Must read in the same order that writeToParcel writes: guid, message, userGuid, actions.
        guid = in.readString();
        message = in.readString();
        userGuid = in.readString();
        actions = in.readString();
    }

    public boolean isValid() {
        // Actions aren't needed for validity.
        return guid != null && message != null && userGuid != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(message);
        dest.writeString(userGuid);
        dest.writeString(actions);
    }

    public String getGuid() {
        return guid;
    }

    public String getMessage() {
        return message;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public List<NotificationAction> getActions() {
        // The action string is parsed again on every call, so each call returns new action
        // objects.
        return NotificationAction.parse(this.userGuid, this.actions);
    }

    public void performActions() {
        for (NotificationAction notificationAction : this.getActions()) {
            notificationAction.perform();
        }
    }

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public NotificationObject createFromParcel(Parcel in) {
            return new NotificationObject(in);
        }

        public NotificationObject[] newArray(int size) {
            return new NotificationObject[size];
        }
    };
}
