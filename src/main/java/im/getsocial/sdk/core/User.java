package im.getsocial.sdk.core;

import im.getsocial.sdk.core.resources.entities.InternalUser;

import java.util.Map;

/**
 * A GetSocial user as the game sees it: guid, display name and avatar.
 */
public class User {

    protected InternalUser internalUser;

    public User(InternalUser internalUser) {
        this.internalUser = internalUser;
    }

    public String getGuid() {
        return internalUser.getGuid();
    }

    public String getDisplayName() {
        return internalUser.getDisplayName();
    }

    public String getAvatarUrl() {
        return internalUser.getAvatarUrl();
    }

    /**
     * The user's ids at the identity providers, by provider name.
     */
    public Map<String, String> getAllIdentities() {
        return internalUser.getIdentities();
    }
}
