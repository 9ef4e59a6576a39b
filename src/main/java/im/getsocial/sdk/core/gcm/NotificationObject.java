/*
 * Holds one push notification's id, text, user id, raw action string, timestamp and counter, built
 * from a JSON payload, from Intent extras or from a Parcel. The JSON and Intent constructors
 * swallow errors and leave fields null or 0, so isValid tells whether the required fields arrived.
 * Actions are kept as the raw string and parsed into NotificationAction objects only when
 * getActions or performActions is called.
 */
package im.getsocial.sdk.core.gcm;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocialBuildConfig;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.List;

public class NotificationObject implements Parcelable {
  public static final Parcelable.Creator<NotificationObject> CREATOR = new Parcelable.Creator<NotificationObject>() {
    @Override
    public NotificationObject createFromParcel(Parcel in) {
      return new NotificationObject(in);
    }

    @Override
    public NotificationObject[] newArray(int size) {
      return new NotificationObject[size];
    }
  };

  private long timestamp;
  private long counter;
  private String guid;
  private String message;
  private String userGuid;
  private String actions;

  /**
   * Fields are read in order and the first failure stops the rest; for example, a missing "ts"
   * leaves timestamp and counter at 0 while guid, message, userGuid and actions are already set.
   */
  public NotificationObject(String s) {
    try {
      JsonObject obj = GsonHelper.parseToJsonObject(s);
      guid = obj.get("g_nid").getAsString();
      message = obj.getAsJsonObject("aps").get("alert").getAsString();
      userGuid = obj.get("uid").getAsString();
      actions = GsonHelper.asString(obj.get("a"), "");
      timestamp = obj.get("ts").getAsLong();
      // "upn" holds a JSON object encoded as a string; it is parsed a second time, and the entry
      // for the current API version gives the counter.
      counter = GsonHelper.parseToJsonObject(obj.get("upn").getAsString()).get(GetSocialBuildConfig.API_VERSION).getAsLong();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public NotificationObject(Intent i) {
    guid = i.getStringExtra("g_nid");
    message = i.getStringExtra("message");
    userGuid = i.getStringExtra("uid");
    actions = i.getStringExtra("a");

    try {
      // Both numbers share one try, so a bad "ts" also leaves counter at 0. Here the counter comes
      // from the "unc" extra, not "upn".
      timestamp = Long.parseLong(i.getStringExtra("ts"));
      counter = GsonHelper.parseToJsonObject(i.getStringExtra("unc")).get(GetSocialBuildConfig.API_VERSION).getAsLong();
    } catch (Exception e) {
      // Do nothing.
    }
  }

  public NotificationObject(Parcel p) {
    // The read order must match writeToParcel exactly, field for field.
    guid = p.readString();
    message = p.readString();
    userGuid = p.readString();
    actions = p.readString();
    timestamp = p.readLong();
    counter = p.readLong();
  }

  public boolean isValid() {
    // Actions, timestamp and counter are optional and not checked.
    return guid != null && message != null && userGuid != null;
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
    // Parses again on every call, so each call returns new action objects.
    return NotificationAction.parse(userGuid, actions);
  }

  public long getTimestamp() {
    return timestamp;
  }

  public long getCounter() {
    return counter;
  }

  public void performActions() {
    for (NotificationAction a : getActions()) {
      a.perform();
    }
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
    dest.writeLong(timestamp);
    dest.writeLong(counter);
  }
}
