/*
 * Receives the result of an activity thumbnail download. The bitmap goes on the image view only if
 * this observer is still the view's tag, meaning no newer load has replaced it. A failure leaves
 * the placeholder in place.
 */
package im.getsocial.sdk.UI.components;

import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operations.GetImage;

class ActivityImageObserver extends OperationObserver {
    final ActivityImageRunnable runnable;

    ActivityImageObserver(ActivityImageRunnable runnable, boolean inUiThread) {
        super(inUiThread);

        this.runnable = runnable;
    }

    @Override
    protected void onSuccess(final OperationBase op) {
        if (this.runnable.observer.parent.image.getTag() == this) {
            this.runnable.observer.parent.image.setImageBitmap(((GetImage) op).bitmap);
        }
    }

    @Override
    protected void onFailure(final OperationBase op) {
        // Empty
    }
}
