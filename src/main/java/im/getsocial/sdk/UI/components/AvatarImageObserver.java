/*
 * Applies a downloaded owner avatar, switching the avatar to rounded-square style. It acts only if
 * the avatar's tag still points to this observer, so a later OwnerObserver refresh wins over older
 * downloads. A failure keeps the default avatar.
 */
package im.getsocial.sdk.UI.components;

import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operations.GetImage;

class AvatarImageObserver extends OperationObserver {
    final OwnerObserver ownerObserver;

    AvatarImageObserver(OwnerObserver ownerObserver, boolean inUiThread) {
        super(inUiThread);

        this.ownerObserver = ownerObserver;
    }

    @Override protected void onSuccess(final OperationBase op) {
        if (this.ownerObserver.parent.avatar.getTag() == this) {
            this.ownerObserver.parent.avatar.setRoundSquare(true);
            this.ownerObserver.parent.avatar.setBitmap(((GetImage) op).bitmap);
        }
    }

    @Override protected void onFailure(final OperationBase op) {
        // Empty
    }
}
