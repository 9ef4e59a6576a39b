/*
 * Refreshes the activity view's text, time and media whenever its ActivityBasic resource changes.
 * Text is shown only when present. The extras container appears when there is an image, a button
 * or both, and the image load is posted to ActivityImageRunnable. The call-to-action button's size
 * depends on whether an image sits behind it.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.ResourceChangedObserver;
import im.getsocial.sdk.strings.Localisation;

class ActivityBasicObserver extends ResourceChangedObserver {
    final Activity parent;

    ActivityBasicObserver(Activity parent, boolean inUiThread) {
        super(inUiThread);

        this.parent = parent;
    }

    @Override
    protected void onResourceChanged() {
        // Update texts
        this.parent.time.setText(Utilities.getRelativeTime(this.parent.activityBasic.getDate() * 1000L, System.currentTimeMillis()));
        this.parent.content.setVisibility(this.parent.activityBasic.hasText() ? View.VISIBLE : View.GONE);
        if (this.parent.activityBasic.hasText()) {
            this.parent.content.setText(this.parent.activityBasic.getText());
        }

        // Update media
        this.parent.extrasContainer.setVisibility(this.parent.activityBasic.hasImageUrl() ||
                this.parent.activityBasic.hasButton() ? View.VISIBLE : View.GONE);

        // Posted rather than run inline, so the image work runs on a later turn of the view's
        // message queue.
        this.parent.image.post(new ActivityImageRunnable(this));

        this.parent.button.setVisibility(this.parent.activityBasic.hasButton() ? View.VISIBLE : View.GONE);
        // A new listener is attached on every change; when tapped it reads the action from the
        // view's current activityBasic.
        this.parent.button.setOnClickListener(new ActionClickListener(this));
        if (this.parent.activityBasic.hasButton()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.parent.button.getLayoutParams();
            // With an image, the button wraps its text at the bottom-right with margins of 10.
            // Without one, it fills the container edge to edge.
            if (this.parent.activityBasic.hasImageUrl()) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.setMargins(this.parent.scaler.scale(10), 0, this.parent.scaler.scale(10), this.parent.scaler.scale(10));
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(0, 0, 0, 0);
            }
            this.parent.button.setLayoutParams(layoutParams);
            this.parent.button.setPadding(this.parent.scaler.scale(8), 0, this.parent.scaler.scale(8), 0);
            this.parent.button.setText(Localisation.getLocalisedString(this.parent.activityBasic.getButtonText()));
        }
    }
}
