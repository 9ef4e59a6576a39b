/*
 * Responds to a tap on the owner's avatar. A user owner passes its guid to the SDK's user-avatar
 * intent, and an entity owner triggers the game-avatar intent. Any other owner, or none, does
 * nothing.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.resources.EntityBasic;
import im.getsocial.sdk.resources.UserBasicForLists;

class AvatarClickListener implements View.OnClickListener {
    final Activity parent;

    AvatarClickListener(Activity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        if (this.parent.owner instanceof UserBasicForLists) {
            GetSocial.getInstance().onUserAvatarClickIntent(((UserBasicForLists) this.parent.owner).getGuid());
        } else
        if (this.parent.owner instanceof EntityBasic) {
            GetSocial.getInstance().onGameAvatarClickIntent();
        }
    }
}
