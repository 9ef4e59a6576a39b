/*
 * Opens a list of the users who liked the activity when the likes count is tapped, or shows the
 * no-connection error when offline. The list is keyed by the activity's guid and titled with the
 * count shown in the likes view.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.content.UserList;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.operations.GetUserList;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Internet;

class LikesClickListener implements View.OnClickListener {
    final Activity parent;
    final ContentView contentView;

    LikesClickListener(Activity parent, ContentView contentView) {
        this.parent = parent;
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        if (!Internet.isConnected()) {
            ErrorManager.error(this.parent.getContext(), ErrorManager.Error.NoInternetConnection);
        } else {
            UserList userList = new UserList(this.parent.getContext());
            userList.setGuid(this.parent.activityBasic.getGuid());
            userList.setListType(GetUserList.UserListType.LIKERS, false);
            // The count is read from the likes view, which LikesSummaryObserver keeps updated.
            // Only a count of exactly 1 uses the singular string, so 1 gives "1 " plus
            // ViewLikeLink, while 0 or 5 use ViewLikesLink.
            userList.setTitle(this.parent.likes.getNumberOfLikes() + " " + (this.parent.likes.getNumberOfLikes() == 1 ? Localisation.getStrings().ViewLikeLink : Localisation.getStrings().ViewLikesLink));
            contentView.next(userList);
        }
    }
}
