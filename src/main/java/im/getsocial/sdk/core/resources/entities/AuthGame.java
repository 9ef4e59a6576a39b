/*
 * Extends the game entity with the fields of the game the SDK runs as. Developer, push
 * notification summary and invite providers are parsed from sibling objects, and configuration
 * flags are read on demand from the properties object. Every getter reads getProperties on each
 * call, so a later setProperties changes what they return without reparsing. Missing keys fall
 * back to fixed defaults.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.InviteProvider;
import im.getsocial.sdk.core.resources.PushNotificationsSummary;
import im.getsocial.sdk.core.util.GsonHelper;

public class AuthGame extends Game {

    private Developer developer;
    private PushNotificationsSummary pushNotificationsSummary;
    private ResourceFactory<InviteProvider> inviteProviders;

    public Developer getDeveloper() {
        return this.developer;
    }

    public PushNotificationsSummary getPushNotificationsSummary() {
        return this.pushNotificationsSummary;
    }

    public ResourceFactory<InviteProvider> getInviteProviders() {
        return this.inviteProviders;
    }

    public String getInviteSubject() {
        // Looks up invite_subject through GsonHelper's localisable lookup, with "" when it is not
        // found.
        return GsonHelper.getLocalisableString(getProperties(), "invite_subject", "");
    }

    public String getInviteText() {
        return GsonHelper.getLocalisableString(getProperties(), "invite_text", "");
    }

    public String getInviteImage() {
        return GsonHelper.asString(getProperties().get("invite_image"), "");
    }

    public boolean isSdkDisabled() {
        return GsonHelper.asBoolean(getProperties().get("sdk_disabled"), false);
    }

    public boolean isChatEnabled() {
        // The stored flag is inverted: an absent chat_disabled gives false, so chat is enabled by
        // default.
        return !GsonHelper.asBoolean(getProperties().get("chat_disabled"), false);
    }

    public JsonArray getAnalyticsDisabledEvents() {
        // Returns null when analytics_disabled_events is missing, so callers must check before
        // iterating.
        return GsonHelper.asJsonArray(getProperties().get("analytics_disabled_events"), null);
    }

    public boolean getAnalyticsTrackPeople() {
        // Defaults to true, as GameBasic's getter in the other SDK version does.
        return GsonHelper.asBoolean(getProperties().get("analytics_track_people"), true);
    }

    @Override
    protected void parse(JsonObject json) throws Exception {
        // Game.parse unwraps the "game" object and reads relationshipStatus. The json here is
        // therefore the outer wrapper, holding developer, pushNotificationsSummary and
        // inviteProviders as siblings.
        super.parse(json);
        this.developer = new ResourceFactory<>(Developer.class, json.getAsJsonObject("developer")).get(0);



        this.pushNotificationsSummary = new ResourceFactory<>(PushNotificationsSummary.class, json.getAsJsonObject("pushNotificationsSummary")).get(0);
        // The whole factory is kept, not just its first item, so every parsed invite provider
        // stays available.
        this.inviteProviders = new ResourceFactory<>(InviteProvider.class, json.getAsJsonObject("inviteProviders"));

    }

}
