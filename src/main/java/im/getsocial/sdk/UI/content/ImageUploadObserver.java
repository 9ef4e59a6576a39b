/*
 * Ends an avatar upload started by ImageChosenListener, reaching the profile through the listener
 * that started it and that listener's click listener.
 */
package im.getsocial.sdk.UI.content;

import android.view.View;

import im.getsocial.sdk.observers.QueueableOperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operations.UploadImage;

class ImageUploadObserver extends QueueableOperationObserver {

  final ImageChosenListener imageListener;

  ImageUploadObserver(ImageChosenListener listener, boolean debug) {
    super(debug);
    this.imageListener = listener;
  }

  @Override
  protected void onSuccess(OperationBase operation) {
    imageListener.clickListener.profile.progressBar.setVisibility(View.INVISIBLE);
    // Only a successful upload stores the returned url on the profile; queued and failed uploads
    // just hide the spinner and leave url as it was.
    imageListener.clickListener.profile.url = ((UploadImage) operation).url;
  }

  @Override
  protected void onQueue(OperationBase operation) {
    imageListener.clickListener.profile.progressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onFailure(OperationBase operation) {
    imageListener.clickListener.profile.progressBar.setVisibility(View.INVISIBLE);
  }
}
