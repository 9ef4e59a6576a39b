/*
 * Represents a user with linked login identities, follow counts, relationship state and reported
 * SDK library versions. parse unwraps the "user" object for the shared entity fields, then reads
 * the sibling objects. It substitutes empty relationship objects when they are absent, so follow
 * updates after a parse do not meet null. The identity map is rebuilt from authProviders on each
 * parse and decides whether the user is anonymous. Version checks compare dotted numeric strings
 * part by part.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.AuthProviders;
import im.getsocial.sdk.core.resources.PresenceType;
import im.getsocial.sdk.core.resources.RelationshipStatus;
import im.getsocial.sdk.core.resources.RelationshipsSummary;
import im.getsocial.sdk.core.resources.Versions;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class InternalUser extends CoreEntity {

    /**
     * Maps provider name to user id; an empty map marks the user as anonymous.
     */
    protected Map<String, String> identities = new HashMap<String, String>();
    private RelationshipsSummary relationshipsSummary;
    /**
     * May stay null after parse when no versions object is present, in which case
     * hasRequiredVersion returns false.
     */
    protected Versions sdkVersions;

    public InternalUser() {
    }

    /**
     * Each setter calls callOnResourceChanged during construction. Identities are copied, so later
     * changes to the caller's map do not reach this user.
     */
    public InternalUser(String guid, String displayName, String avatarURL, Map<String, String> identities) {

        setAvatar(avatarURL);
        setDisplayName(displayName);
        setGuid(guid);
        if (identities != null) {
            this.identities = new HashMap<>(identities);
        }

        // Fresh summary and status objects let updateAfterFollow and updateAfterUnfollow run on a
        // user built this way.
        this.relationshipsSummary = new RelationshipsSummary();
        this.relationshipStatus = new RelationshipStatus();
    }

    public RelationshipsSummary getRelationshipsSummary() {
        return this.relationshipsSummary;
    }

    public Map<String, String> getIdentities() {
        // Callers get a read-only view or an empty map, never null and never a map they can
        // change.
        return (this.identities != null && !this.identities.isEmpty()) ? Collections.unmodifiableMap(this.identities) : Collections.<String, String>emptyMap();
    }

    public boolean isAnonymous() {
        return this.identities == null || this.identities.isEmpty();
    }

    public String getUserIdForProvider(String providerName) {
        // The name is lower-cased before lookup, so it matches only keys stored in lower case.
        // Returns null when there is no identity for that provider.
        return this.identities.get(providerName.toLowerCase());
    }

    /**
     * Returns true when the stored version for libName is equal to or newer than requiredVersion.
     * Returns false when the library has no stored version.
     */
    public boolean hasRequiredVersion(String libName, String requiredVersion) {
        if (this.sdkVersions != null && this.sdkVersions.getVersion(libName) != null) {
            String version = this.sdkVersions.getVersion(libName);
            if (requiredVersion.equals(version)) {
                return true;
            }
            String[] versionParts = version.split(Pattern.quote("."));
            String[] requiredVersionParts = requiredVersion.split(Pattern.quote("."));

            // Missing parts count as "0", so "1.0" against "1.0.0" compares equal and gives true.
            // For "1.2" against "1.10", the second parts give 2 < 10 and the result is false.
            // "2.0" against "1.9.9" returns true at the first part.
            for (int i = 0; i < Math.max(versionParts.length, requiredVersionParts.length); i++) {
                String part = i < versionParts.length ? versionParts[i] : "0";
                String requiredPart = i < requiredVersionParts.length ? requiredVersionParts[i]	: "0";

                try {
                    int a = Integer.parseInt(part);
                    int b = Integer.parseInt(requiredPart);
                    if (b < a) {
                        return true;
                    }
                    if (b > a) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }

            }
            // Every part is equal after padding, so the version meets the requirement.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if minimum chat version is met
     *
     * @return true if user has a minimum required version, otherwise false
     */
    public boolean hasRequiredMinimumChatVersion() {
        return this.hasRequiredChatVersion("1.0.0");
    }

    public boolean hasRequiredChatVersion(String requiredVersion) {
        // Chat versions are looked up under the library key "CHAT".
        return hasRequiredVersion("CHAT", requiredVersion);
    }

    /**
     * Assumes relationshipStatus and relationshipsSummary are set. parse and the four-argument
     * constructor guarantee this; the no-argument constructor alone does not.
     */
    public void updateAfterFollow() {
        getRelationshipStatus().setFollowing(true);
        int numberOfFollowers = getRelationshipsSummary().getNumberOfFollowers() + 1;
        getRelationshipsSummary().setNumberOfFollowers(numberOfFollowers);
    }

    public void updateAfterUnfollow() {
        getRelationshipStatus().setFollowing(false);
        // Not clamped at zero, so an unfollow with zero followers gives -1.
        int numberOfFollowers = getRelationshipsSummary().getNumberOfFollowers() - 1;
        getRelationshipsSummary().setNumberOfFollowers(numberOfFollowers);
    }

    public static abstract class Presence {

        /**
         * Returns the Presence String that suits your language.
         *
         * @param presence to convert to text
         * @returns a string containing the presence information in case a string
         * exists for the requested presence type, otherwise an empty string.
         */
        public static String getPresenceText(PresenceType presence) {
            String presenceText;
            // Only ONLINE and OFFLINE have localised text; any other presence type gives "".
            switch (presence) {
                case ONLINE:
                    presenceText = Localisation.getLanguageStrings().PresenceOnline;
                    break;
                case OFFLINE:
                    presenceText = Localisation.getLanguageStrings().PresenceOffline;
                    break;
                default:
                    presenceText = "";
                    break;
            }
            return presenceText;
        }
    }

    @Override
    protected void parse(JsonObject json) throws Exception {
        super.parse(json.getAsJsonObject("user"));
        // asJsonObject yields null for an absent relationshipStatus, and a null result is replaced
        // with an empty status below.
        this.relationshipStatus = new ResourceFactory<>(RelationshipStatus.class, GsonHelper.asJsonObject(json.get("relationshipStatus"), null)).get(0);

        if(this.relationshipStatus == null) {
            this.relationshipStatus = new RelationshipStatus();
        }

        this.relationshipsSummary = new ResourceFactory<>(RelationshipsSummary.class, GsonHelper.asJsonObject(json.get("relationshipsSummary"), null)).get(0);

        if(this.relationshipsSummary == null) {
            this.relationshipsSummary = new RelationshipsSummary();
        }

        // There is no fallback here, so sdkVersions can be null.
        this.sdkVersions = new ResourceFactory<>(Versions.class, GsonHelper.asJsonObject(json.get("versions"), null)).get(0);

        // Cleared first so a reparse replaces the previous identities instead of merging with
        // them.
        this.identities.clear();
        AuthProviders authProviders = new ResourceFactory<>(AuthProviders.class, GsonHelper.asJsonObject(json.get("authProviders"), null)).get(0);
        if (authProviders != null) {
            Map<String, String> providers = authProviders.getProviders();
            // Provider keys are copied as given, without lower-casing.
            for (String key : providers.keySet()) {
                this.identities.put(key, providers.get(key));
            }
        }

    }
}
