/*
 * A button that opens the invite view, passing as a property where the invite was started from.
 * The click listener set in the constructor reads source and removable at click time, so setSource
 * and setRemovable take effect on the next tap whenever they are called. setStyle swaps the text
 * style and the normal and pressed backgrounds.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.View;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.strings.Localisation;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the invite view, telling it where the invite was started from. Style 1 is the plain
 * invite button, style 2 the call-to-action one; a removable button hides once used.
 */
public class InviteButton extends AssetButton {
    /**
     * Sent by name on each click; Developer unless setSource changes it.
     */
    private PluginUtils.Source source = PluginUtils.Source.Developer;
    private boolean removable;

    public InviteButton(Context context) {
        super(context, "inviteFriendsButtonNormal", "inviteFriendsButtonPressed");
        setText(Localisation.getStrings().InviteFriends);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> properties = new HashMap<String, String>();
                properties.put(GetSocial.PROPERTY_INVITE_SOURCE, source.name());
                GetSocial.getInstance().open(GetSocial.VIEW_INVITE, properties);
                // Hiding comes after open, so the invite view is still requested for a removable
                // button; once GONE the button cannot be tapped again.
                if (removable) {
                    setVisibility(GONE);
                }
            }
        });
    }

    public void setSource(PluginUtils.Source source) {
        this.source = source;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setStyle(int style) {
        // Only 2 picks the call-to-action look; 1 or any other value falls to the link style.
        if (style == 2) {
            setTextStyle(GetSocial.getInstance().getConfiguration().getTextStyle("callToAction"));
            im.getsocial.sdk.Utilities.setViewBackground(getResources(), this, "callToActionButtonNormal", "callToActionButtonPressed");
        } else {
            setTextStyle(GetSocial.getInstance().getConfiguration().getTextStyle("link"));
            im.getsocial.sdk.Utilities.setViewBackground(getResources(), this, "inviteFriendsButtonNormal", "inviteFriendsButtonPressed");
        }
    }
}
