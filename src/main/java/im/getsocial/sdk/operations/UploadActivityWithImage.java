/*
 * Posts an activity with an image as two chained operations. First an UploadImage sends the
 * bitmap. When that succeeds, a Discuss is built from this operation's text, action, button text
 * and tags plus the returned image URL, and it targets the current game. This operation reports
 * success only when the Discuss succeeds, and reports failure when either step fails.
 */
package im.getsocial.sdk.operations;

import android.graphics.Bitmap;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.observers.QueueableOperationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;

public class UploadActivityWithImage extends Operation {

    /**
     * Filled from the UploadImage result inside its success callback, then passed on to Discuss as
     * the image.
     */
    String url;

    public volatile Bitmap bitmap;
    public String action;
    public String text;
    public String buttonText;
    public String tags;

    @Override
    public void execute() {

        // Upload the image first, then post the activity referencing its URL
        UploadImage uploadImageOperation = new UploadImage();
        uploadImageOperation.bitmap = bitmap;
        uploadImageOperation.setObserver(new QueueableOperationObserver(false) {

            @Override
            protected void onSuccess(final OperationBase operation) {
                UploadImage uploadImageOperation = (UploadImage) operation;

                url = uploadImageOperation.url;

                Discuss discussOperation = new Discuss();
                discussOperation.comment = text;
                // Requires a game entity in the session at the time the upload succeeds; its guid
                // becomes the post target.
                discussOperation.target = session.get(Session.Entity.Type.GAME).getGuid();
                discussOperation.image = url;
                discussOperation.buttonText = buttonText;
                discussOperation.action = action;
                discussOperation.tags = tags;
                discussOperation.setObserver(new OperationObserver(false) {

                    @Override
                    protected void onSuccess(OperationBase operation) {
                        callObserversOnSuccess();
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        callObserversOnFailure();
                    }

                });
                // The second step starts only from inside the first step's success callback, which
                // keeps the image URL available before Discuss runs.
                OperationHandler.getInstance().execute(discussOperation);
            }

            @Override
            protected void onFailure(final OperationBase operation) {
                callObserversOnFailure();
            }

            // If the upload is queued rather than finished, nothing happens here, so no observer
            // of this operation hears of it.
            @Override
            protected void onQueue(final OperationBase operation) {
            }

        });
        OperationHandler.getInstance().execute(uploadImageOperation);
    }
}
