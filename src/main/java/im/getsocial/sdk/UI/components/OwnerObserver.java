/*
 * Refreshes the owner name, game badge and avatar whenever the owner resource changes. A user
 * owner hides the badge, and any other owner is treated as an entity and shows it. The avatar is
 * reset to the default and a new image request is sent. That request is tagged on the avatar, so
 * AvatarImageObserver applies only the latest result.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.observers.ResourceChangedObserver;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.resources.EntityBasic;
import im.getsocial.sdk.resources.UserBasicForLists;

class OwnerObserver extends ResourceChangedObserver {
    final Activity parent;

    OwnerObserver(Activity parent, boolean inUiThread) {
        super(inUiThread);

        this.parent = parent;
    }

    @Override protected void onResourceChanged() {
        // Update the owner values
        String ownerName;
        String ownerAvatar;

        if (this.parent.owner instanceof UserBasicForLists) {
            ownerName = ((UserBasicForLists)this.parent.owner).getDisplayName();
            ownerAvatar = ((UserBasicForLists)this.parent.owner).getAvatar();
            this.parent.gameBadge.setVisibility(View.GONE);
        } else {
            // Any owner that is not UserBasicForLists is cast to EntityBasic, so the owner must be
            // one of these two types or the cast throws.
            ownerName = ((EntityBasic)this.parent.owner).getDisplayName();
            ownerAvatar = ((EntityBasic)this.parent.owner).getAvatar();
            this.parent.gameBadge.setVisibility(View.VISIBLE);
        }

        this.parent.name.clear();
        this.parent.name.addText(ownerName, GetSocial.getInstance().getConfiguration().getTextStyle("entity"));
        this.parent.avatar.setBitmap(Activity.DEFAULT_AVATAR);
        // The avatar's current size is passed with the request; before the view's first layout
        // pass both values are 0.
        GetImage getImage = new GetImage(ownerAvatar, this.parent.avatar.getWidth(), this.parent.avatar.getHeight());
        OperationObserver imageObserver = new AvatarImageObserver(this, true);
        getImage.setObserver(imageObserver);
        this.parent.avatar.setTag(imageObserver);
        OperationHandler.getInstance().sendOperation(getImage);
    }
}
