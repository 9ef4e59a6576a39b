/*
 * Builds the current user's following or followers list from a CoreEntityList keyed by the session
 * user's GUID. onDeserialize restores only the list type from the "viewType" integer. When an
 * observer is set, tapping a user creates a UserViewBuilder for that user. Once that builder
 * reports its content ready, the observer is told which user was picked and the user view is shown
 * over the list's Activity. A cancel is forwarded to observer.onCancel. The list itself reaches
 * the caller directly, or only after the global action listener allows OPEN_FRIENDS_LIST.
 */
package im.getsocial.sdk.core.UI.builder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.GetSocial.OnActionPerformListener;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.CoreEntityList;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.util.GsonHelper;

public class UserListViewBuilder extends ViewBuilder {

    private static final String UserListViewTypeProperty = "viewType";
    private static final String ACTION_DID_SELECT_USER = "didSelectUser";
    private static final String ACTION_DID_CANCEL_SELECTING_USER = "didCancel";

    /**
     * Any value other than FOLLOWING, including null, produces a followers list.
     */
    private UserListType userListType;

    /**
     * Defaults to showing the invite button. It is not read from or written to JSON here.
     */
    private boolean showInviteButton = true;

    protected UserListViewBuilder() {
    }

    public static UserListViewBuilder construct(UserListObserver userListObserver, UserListType viewType) {
        UserListViewBuilder builder = new UserListViewBuilder();
        builder.userListObserver = userListObserver;
        builder.userListType = viewType;
        return builder;
    }

    @Override
    public UserListViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public void onDeserialize(JsonObject jo) {
        super.onDeserialize(jo);

        // A missing "viewType" defaults to 1 (FOLLOWING) and 2 gives FOLLOWERS. Any other number,
        // such as 3, makes fromInt throw IllegalArgumentException.
        userListType = UserListType.fromInt(GsonHelper.asInt(jo.get(UserListViewTypeProperty), UserListType.FOLLOWING.getIntValue()));
    }

    @Override
    protected void getContentView(Context context, final OnContentViewListener onContentViewListener) {
        final CoreEntityList list = new CoreEntityList(context);
        // The session's USER entity is read with no null check, so a session user must exist
        // before this runs.
        list.setGuid(Session.getInstance().get(Session.Entity.Type.USER).getGuid());

        if (GSWAMPClient.getInstance().isConnected()) {
            list.setGuid(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
        }

        if (userListType == UserListType.FOLLOWING) {
            list.setListType(GetCoreEntityList.EntityListType.FOLLOWING, false);
        } else {
            list.setListType(GetCoreEntityList.EntityListType.FOLLOWERS, false);
        }

        list.setShowInviteButton(showInviteButton);

        // Unlike the other builders, an empty title is also skipped, so the list keeps its own
        // default title.
        if (getTitle() != null && !getTitle().isEmpty()){
            list.setTitle(getTitle());
        }

        list.setOnCoreEntitySelectedListener(new CoreEntityList.OnCoreEntitySelectedListener() {
            @Override
            public boolean onEntityClick(final User selected, View v, final CoreEntityList list) {
                // With an observer set, the tap is handled here and false is returned. Without
                // one, true is returned and nothing else happens.
                if (userListObserver != null) {
                    UserViewBuilder userViewBuilder = UserViewBuilder.create(selected);
                    userViewBuilder.setOnContentViewListener(new OnContentReadyListener<ViewBuilder>() {
                        @Override
                        public void onContentReady(ViewBuilder callingComponent) {
                            userListObserver.onUserSelected(selected);
                            // The list's context is cast to Activity, so the list must be hosted
                            // in an Activity context or this throws ClassCastException.
                            callingComponent.show((Activity) list.getContext());
                        }

                        @Override
                        public void onCanceled() {
                            userListObserver.onCancel();
                        }
                    });
                    return false;
                }
                return true;
            }
        });

        // With a global listener registered, the list is delivered only if OPEN_FRIENDS_LIST is
        // not prevented, and the return avoids a second delivery.
        if (GetSocial.getInstance().getOnActionPerformListener() != null) {
            GetSocial.getInstance().getOnActionPerformListener().onActionPerform(GetSocial.Action.OPEN_FRIENDS_LIST, new OnActionPerformListener.OnPreventActionCallback() {

                @Override
                public void onIsPrevented(boolean isPrevented) {
                    if (!isPrevented) {
                        onContentViewListener.onContentView(list);
                    }
                }
            });
            return;
        }
        onContentViewListener.onContentView(list);
    }

    /**
     * Enables or disables adding new friends
     *
     * @param showInviteButton If 'true' - the user will be able to show a Invite button in Friends list
     * @return a reference to this object.
     */
    public UserListViewBuilder setShowInviteButton(boolean showInviteButton) {
        this.showInviteButton = showInviteButton;
        return this;
    }

    /**
     * Package-private and may be null, in which case entity taps get no selection handling.
     */
    UserListObserver userListObserver;

    /**
     * The integer codes are the values stored under "viewType": 1 is FOLLOWING and 2 is FOLLOWERS.
     */
    public enum UserListType {

        FOLLOWING(1),
        FOLLOWERS(2);

        public final int getIntValue() {
            return intValue;
        }

        private int intValue;

        UserListType(int value) {
            intValue = value;
        }

        /**
         * Does a linear scan over the constants, so fromInt(2) returns FOLLOWERS. An unmatched
         * value throws instead of returning null.
         */
        public static UserListType fromInt(int value) {

            for (UserListType type : UserListType.values())
                if (type.intValue == value)
                    return type;

            throw new IllegalArgumentException("User list type is not defined for int value: " + value);
        }
    }

    /**
     * Receives the selected user, or the cancel that comes from the user view's builder.
     */
    public interface UserListObserver {

        void onUserSelected(User user);

        void onCancel();
    }

}
