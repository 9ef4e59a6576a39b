package im.getsocial.sdk.plugins;

import android.content.Context;

/**
 * A provider's plugin as listed by the SDK: its title, description, image, order and whether it
 * is enabled and usable on this device.
 */
public abstract class Plugin {
    private String title = "";
    private String description = "";
    private String imageUrl;
    private int displayOrder;
    private boolean enabled = true;

    public abstract boolean isAvailableForDevice(Context context);

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title == null ? "" : title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getDisplayOrder() { return displayOrder; }
    public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
