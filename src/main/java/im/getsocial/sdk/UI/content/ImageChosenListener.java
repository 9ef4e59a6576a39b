/*
 * Turns a chosen image into a 640 by 640 avatar and starts uploading it. A file path is first
 * loaded as a bitmap and passed to onImageBitmap. That method scales and crops the image, updates
 * the profile's avatar and shows the spinner. It then sends an UploadImage, whose observer
 * finishes the upload.
 */
package im.getsocial.sdk.UI.content;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.operations.UploadImage;

class ImageChosenListener implements ImageChooser.OnImageListener {

  final UploadAvatarClickListener clickListener;

  ImageChosenListener(UploadAvatarClickListener listener) {
    this.clickListener = listener;
  }

  @Override
  public void onImagePath(String path) {
    onImageBitmap(Utilities.getBitmapFromPath(path, 640, 640, true));
  }

  @Override
  public void onImageBitmap(Bitmap bitmap) {
    try {
      float scaleFactor;

      // The factor makes the shorter side 640: a 1280x960 image gets 640/960, scales to 853x640,
      // and the crop starts at x (853-640)/2 = 106, y 0, keeping the centre square.
      if (bitmap.getWidth() >= bitmap.getHeight()) {
        scaleFactor = (float) 640 / bitmap.getHeight();
      } else {
        scaleFactor = (float) 640 / bitmap.getWidth();
      }

      int newWidth = (int) (bitmap.getWidth() * scaleFactor);
      int newHeight = (int) (bitmap.getHeight() * scaleFactor);

      Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
      Bitmap cropped = Bitmap.createBitmap(scaledBitmap,
          (newWidth - 640) / 2, (newHeight - 640) / 2, 640, 640);

      clickListener.profile.updateAvatar(cropped);
      clickListener.profile.progressBar.setVisibility(View.VISIBLE);

      UploadImage uploadImage = new UploadImage();
      uploadImage.bitmap = cropped;
      uploadImage.setObserver(new ImageUploadObserver(this, true));
      clickListener.profile.operationHandler.sendOperation(uploadImage);
    } catch (Exception e) {
      Toast.makeText(clickListener.profile.getContext(), "Something went wrong while processing your image, please try again!", Toast.LENGTH_LONG).show();
    }
  }
}
