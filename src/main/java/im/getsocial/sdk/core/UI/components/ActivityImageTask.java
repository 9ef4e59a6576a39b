/*
 * Refreshes the image of its owning Activity component. It hides the image view when the item has
 * no image URL, and otherwise shows it and loads the URL with "_thumbnail" appended through
 * Picasso. Any earlier request on that view is cancelled first so a stale image cannot land on it.
 */
package im.getsocial.sdk.core.UI.components;

import com.squareup.picasso.Picasso;

import android.view.View;

class ActivityImageTask implements Runnable {
    final Activity owner;

    ActivityImageTask(Activity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.image.setVisibility(owner.activity.hasImageUrl() ? View.VISIBLE : View.GONE);

        if (owner.activity.hasImageUrl()) {
            //Should be temporary placeholder if image url is present
            Picasso.with(owner.getContext()).cancelRequest(owner.image);
            // The suffix goes onto the raw URL, so ".../pic" is loaded as ".../pic_thumbnail".
            Picasso.with(owner.getContext())
                    .load(owner.activity.getImageUrl() + "_thumbnail")
                    .placeholder(Activity.PlaceholderActivityImageDrawable)
                    .into(owner.image);
        }
    }
}
