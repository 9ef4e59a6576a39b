/*
 * Keeps the like icon in step with the activity's like status, setting it liked or not each time
 * the status resource changes.
 */
package im.getsocial.sdk.UI.components;

import im.getsocial.sdk.observers.ResourceChangedObserver;

class LikeStatusObserver extends ResourceChangedObserver {
    final Activity parent;

    LikeStatusObserver(Activity parent, boolean inUiThread) {
        super(inUiThread);

        this.parent = parent;
    }

    @Override
    protected void onResourceChanged() {
        this.parent.like.setLiked(this.parent.likeStatus.isLiked());
    }
}
