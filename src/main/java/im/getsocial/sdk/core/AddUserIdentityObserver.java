package im.getsocial.sdk.core;

/**
 * Outcome of linking an identity to the current user. When the identity already belongs to
 * another user, onConflict lets the game pick which user to keep.
 */
public abstract class AddUserIdentityObserver {

    public enum AddIdentityResult {
        SUCCESSFULLY_ADDED_IDENTITY,
        CONFLICT_WAS_RESOLVED_WITH_REMOTE,
        CONFLICT_WAS_RESOLVED_WITH_CURRENT
    }

    public enum AddIdentityConflictResolutionStrategy {
        CURRENT,
        REMOTE
    }

    public interface UserIdentityResolver {
        void resolve(AddIdentityConflictResolutionStrategy resolutionStrategy);
    }

    public abstract void onComplete(AddIdentityResult result);

    public abstract void onError(Exception error);

    public abstract void onConflict(User currentUser, User remoteUser, UserIdentityResolver resolver);
}
