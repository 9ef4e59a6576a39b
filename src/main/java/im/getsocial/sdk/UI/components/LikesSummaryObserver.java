/*
 * Pushes the like count into the likes view on every summary change and hides that view entirely
 * when the count is 0.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

import im.getsocial.sdk.observers.ResourceChangedObserver;

class LikesSummaryObserver extends ResourceChangedObserver {
    final Activity parent;

    LikesSummaryObserver(Activity parent, boolean inUiThread) {
        super(inUiThread);

        this.parent = parent;
    }

    @Override
    protected void onResourceChanged() {
        this.parent.likes.setNumberOfLikes(this.parent.likesSummary.getNumberOfLikes());
        this.parent.likes.setVisibility(this.parent.likesSummary.getNumberOfLikes() == 0 ? View.GONE : View.VISIBLE);
    }
}
