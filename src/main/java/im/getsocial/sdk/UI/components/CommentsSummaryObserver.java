/*
 * Copies the number of comments into the comments view whenever the summary changes. Nothing
 * happens when the view's activity has no comments summary.
 */
package im.getsocial.sdk.UI.components;

import im.getsocial.sdk.observers.ResourceChangedObserver;

class CommentsSummaryObserver extends ResourceChangedObserver {
    final Activity parent;

    CommentsSummaryObserver(Activity parent, boolean inUiThread) {
        super(inUiThread);

        this.parent = parent;
    }

    @Override
    protected void onResourceChanged() {
        if (this.parent.commentsSummary != null) {
            this.parent.comments.setCommentsCount(this.parent.commentsSummary.getNumberOfComments());
        }
    }
}
