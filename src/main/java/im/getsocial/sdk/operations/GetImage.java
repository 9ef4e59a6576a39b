/*
 * Downloads an image from a URL, preferring cached data, and decodes it into bitmap. If width and
 * height are both nonzero, the bytes go through Utilities.getBitmapFromBlob with those sizes;
 * otherwise they are decoded at full size. A non-200 response, null data, a failed decode or
 * running out of memory reports failure. The onFailure path also purges the cache entry for the
 * URL and request body.
 */
package im.getsocial.sdk.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.BasicCommunication;
import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

public class GetImage extends Operation {

  public Bitmap bitmap;

  private String url;
  int width;
  int height;

  public GetImage(String url) {
    // Zero sizes mean the image is decoded without scaling.
    this(url, 0, 0);
  }

  public GetImage(String url, int width, int height) {
    this.width = width;
    this.height = height;

    this.url = url;
  }

  @Override
  public void execute() {
    BasicCommunication communication = new BasicCommunication(url);
    communication.setPreferCache(true);
    communication.setMethod(Communication.Method.GET);

    communication.setObserver(new CommunicationObserver(false) {
      @Override
      protected void onComplete(Communication communication) {
        if (communication.getResponseCode() == 200) {
          try {
            byte[] data = communication.getResponseBody();
            if (width != 0 && height != 0) {
              GetImage.this.bitmap = Utilities.getBitmapFromBlob(data, width, height, true);
            }
            else {
              GetImage.this.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }

            // A null decode result is turned into an OutOfMemoryError, so it takes the same
            // failure branch as a real one.
            if (bitmap == null) {
              throw new OutOfMemoryError();
            }
          }
          catch (NullPointerException exception) {
            callObserversOnFailure();
            return;
          }
          catch (OutOfMemoryError exception) {
            callObserversOnFailure();
            return;
          }

          if (bitmap != null) {
            callObserversOnSuccess();
            return;
          }
        }

        // Non-200 codes fall through to onFailure, which purges the cache. The catch branches
        // above call the failure observers without purging.
        onFailure(communication);
      }

      @Override
      protected void onFailure(Communication communication) {
        Cache.getInstance().purge(communication.getUrl(), communication.getRequestBody());
        callObserversOnFailure();
      }
    });

    communication.run();
  }
}
