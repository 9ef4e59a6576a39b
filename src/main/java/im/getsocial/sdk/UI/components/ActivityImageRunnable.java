/*
 * Loads the activity's image once it has been posted to the image view. It shows or hides the
 * image and resets it to the placeholder. It then requests the image URL with "_thumbnail"
 * appended and tags the view with the new ActivityImageObserver, so results from earlier requests
 * are ignored.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;

class ActivityImageRunnable implements Runnable {
    final ActivityBasicObserver observer;

    ActivityImageRunnable(ActivityBasicObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        // Load the image
        this.observer.parent.image.setVisibility(this.observer.parent.activityBasic.hasImageUrl() ? View.VISIBLE : View.GONE);

        if (this.observer.parent.activityBasic.hasImageUrl()) {
            this.observer.parent.image.setImageBitmap(Activity.PLACEHOLDER_ACTIVITY_IMAGE);
            GetImage getImage = new GetImage(this.observer.parent.activityBasic.getImageUrl() + "_thumbnail");
            OperationObserver imageObserver = new ActivityImageObserver(this, true);
            getImage.setObserver(imageObserver);
            this.observer.parent.image.setTag(imageObserver);
            OperationHandler.getInstance().sendOperation(getImage);
        }
    }
}
