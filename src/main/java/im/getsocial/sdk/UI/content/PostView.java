/*
 * A post form: the image given through setImageBitmap above a text input. Submitting first makes
 * sure a user is authenticated, then post uploads the stored bitmap with the trimmed text and the
 * tags from the constructor. Success refreshes the activities and returns to the previous view;
 * failure re-enables the input and shows a generic error.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.Input;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operations.UploadActivityWithImage;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Authenticator;

/**
 * Posts an image (e.g. a screenshot) with a text as an activity of the game, with the given tags;
 * on success the activities refresh and this view closes.
 */
public class PostView extends ContentView {
    private final ImageView imageView;
    private Bitmap bitmap;

    public PostView(Context context, final String tags) {
        super(context);
        setTitle(Localisation.getStrings().ActivityTitle);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addStaticView(layout);

        imageView = new ImageView(context);
        // Adjusting view bounds keeps the image's aspect ratio; weight 1 gives it the height left
        // above the input.
        imageView.setAdjustViewBounds(true);
        imageView.setPadding(scale(8), scale(8), scale(8), scale(8));
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Input input = new Input(context, Localisation.getStrings().ActivityPostPlaceholder, new Input.OnSubmitListener() {
            @Override
            public void onSubmit(final Input input, final String text) {
                Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                    @Override
                    public void onAuthenticatedUser() {
                        // Posting happens from the authentication callback, with the text trimmed.
                        post(input, text.trim(), tags);
                    }
                });
            }
        });
        input.showTopDivider();
        layout.addView(input);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Kept so that post uploads the same bitmap that is shown.
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    final void post(final Input input, String text, String tags) {
        // The input is disabled during the upload so the same text can't be sent twice; only
        // failure enables it again, since success leaves the view.
        input.setEnabled(false);
        setLoading(true);
        UploadActivityWithImage upload = new UploadActivityWithImage();
        upload.bitmap = bitmap;
        upload.text = text;
        upload.tags = tags;
        upload.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                setLoading(false);
                // Tells bus listeners to refresh activities before this view closes.
                Bus.getInstance().fireEvent(Event.Type.REFRESH_ACTIVITIES);
                previous();
            }

            @Override
            protected void onFailure(OperationBase operation) {
                setLoading(false);
                input.setEnabled(true);
                ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
            }
        });
        operationHandler.sendOperation(upload);
    }

    @Override
    protected String getNameForAnalytics() {
        return "post";
    }
}
