/*
 * Opens an image chooser, passing 640, the size ImageChosenListener crops to; the chosen image
 * goes to ImageChosenListener, which reaches the profile through this listener.
 */
package im.getsocial.sdk.UI.content;

import android.view.View;

class UploadAvatarClickListener implements View.OnClickListener {

  final GroupProfile profile;

  UploadAvatarClickListener(GroupProfile profile) {
    this.profile = profile;
  }

  @Override
  public void onClick(View v) {
    profile.next(new ImageChooser(profile.getContext(), 640, new ImageChosenListener(this)));
  }
}
