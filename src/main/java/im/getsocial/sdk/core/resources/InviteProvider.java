/*
 * Describes one invite channel by filling public fields from a data object. id, name, description,
 * image_url and display_order are read directly and throw if absent. The invite image, subject,
 * text and properties fall back to defaults through GsonHelper.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.util.GsonHelper;

public class InviteProvider extends Resource {

  public String provider;
  public String title;
  public String description;
  public String imageUrl;
  public int displayOrder;
  public String inviteImageUrl;
  public String inviteSubject;
  public String inviteText;
  public JsonObject properties;

  @Override
  protected void parse(JsonObject data) {
    provider = data.get("id").getAsString();
    title = data.get("name").toString();
    description = data.get("description").toString();
    imageUrl = data.get("image_url").getAsString();
    displayOrder = data.get("display_order").getAsInt();
    inviteImageUrl = GsonHelper.asString(data.get("invite_image_url"), "");
    inviteSubject = GsonHelper.getLocalisableString(data, "invite_subject", "");
    inviteText = GsonHelper.getLocalisableString(data, "invite_text", "");
    // properties stays null when the key is absent or not an object, so readers must check it.
    properties = GsonHelper.asJsonObject(data.get("properties"), null);
  }
}
