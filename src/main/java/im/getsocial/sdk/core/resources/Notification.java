/*
 * A notification entity whose payload nests two envelopes: "notification", holding id, creation
 * date, status and type, and "relations", naming origin and subject entities. parse first hands
 * the notification envelope to the Entity superclass. It then reads the fields from that
 * envelope's inner data and resolves both related entities through Entity.getEntity.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.Entity;

public class Notification extends Entity {
  public enum Type {
    COMMENT,
    LIKE,
    FOLLOW,
    ACTIVITY
  }

  private long id;
  private Long created_date;
  private String status;
  private String type;
  private CoreEntity originEntity;
  private Entity subjectEntity;

  public long getId() {
    return id;
  }
  
  public Long getCreated_date() {
    return created_date;
  }
  
  public String getStatus() {
    return status;
  }
  
  /**
   * Only a status of exactly "1" means read; any other value, such as "0", means unread.
   */
  public boolean isRead() {
    return status.contentEquals("1");
  }

  public String getType() {
    return type;
  }

  /**
   * Local change that notifies observers; for example, setting "1" makes isRead return true.
   */
  public void setStatus(String status) {
    this.status = status;
    this.callOnResourceChanged();
  }
  
  public CoreEntity getOrigin() {
    return originEntity;
  }
  
  public Resource getSubject() {
    return subjectEntity;
  }

  @Override
  protected void parse(JsonObject data) throws Exception {
    // The superclass gets the whole notification envelope, while the fields below come from its
    // inner data object.
    super.parse(data.getAsJsonObject("notification"));
    JsonObject notificationData = data.getAsJsonObject("notification").getAsJsonObject("data");

    id = notificationData.get("id").getAsLong();
    created_date = notificationData.get("created_date").getAsLong();
    status = notificationData.get("status").getAsString();
    type = notificationData.get("type").getAsString();

    // origin is cast to CoreEntity, while subject is kept as any Entity.
    originEntity = (CoreEntity) Entity.getEntity(data.getAsJsonObject("relations").getAsJsonObject("data").getAsJsonObject("origin"));
    subjectEntity = Entity.getEntity(data.getAsJsonObject("relations").getAsJsonObject("data").getAsJsonObject("subject"));
  }
}
