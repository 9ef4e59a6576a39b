/*
 * Holds flat notification fields, each read from a required JSON key. parse throws JSONException
 * at the first missing or mistyped key, and fields assigned before it stay set. setStatus stores a
 * new status, then calls callOnResourceChanged.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBasic extends Resource {
    private String guid;
    private int id;
    private int id_user;
    private Long created_date;
    private String status;
    private String type;
    private int origin;
    private int subject;

    public String getGuid() {
        return guid;
    }

    public int getId() {
        return id;
    }

    public int getId_user() {
        return id_user;
    }

    public Long getCreated_date() {
        return created_date;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Only the exact string "1" counts as read, so "0" or "01" count as unread. status is null
     * until parse or setStatus assigns it.
     */
    public boolean isRead() {
        return status.contentEquals("1");
    }

    public String getType() {
        return type;
    }

    public int getOrigin() {
        return origin;
    }

    public int getSubject() {
        return subject;
    }

    public void setStatus(final String status) {
        this.status = status;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject data) throws JSONException {
        id = data.getInt("id");
        id_user = data.getInt("id_user");
        created_date = data.getLong("created_date");
        status = data.getString("status");
        type = data.getString("type");
        origin = data.getInt("origin");
        subject = data.getInt("subject");
        guid = data.getString("guid");
    }
}
