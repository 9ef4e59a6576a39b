/*
 * Uploads a bitmap to the "uploadavatar" endpoint and stores the returned data.imageURL in url.
 * The request body sends the image as a JPEG data URI at quality 85. The persisted form is the
 * bitmap as PNG at quality 100, which deserialize decodes back. A network failure re-queues the
 * upload; a completion whose body lacks data.imageURL reports failure.
 */
package im.getsocial.sdk.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.QueueableOperation;

import org.json.JSONObject;

public class UploadAvatar extends QueueableOperation {

    public volatile Bitmap bitmap;
    public volatile String url;

    @Override
    public int getOperationType() {
        return 6;
    }

    @Override
    public String serialize() {
        return Utilities.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    @Override
    public void deserialize(final String data) {
        // Decodes with NO_WRAP. BitmapFactory.decodeByteArray returns null for bytes that are not
        // an image, which leaves bitmap null.
        byte[] byteArray = Base64.decode(data.getBytes(), Base64.NO_WRAP);
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    @Override
    public void execute() {

        GetSocialCommunication communication = new GetSocialCommunication("uploadavatar");
        communication.setOperation(GetSocialCommunication.Operation.CREATE);
        // The JSON is assembled by hand, and it stays valid only because base64 text contains no
        // quotes or backslashes.
        String requestBody = "{\"base64Image\":\"data:image/jpeg;base64,";
        requestBody += Utilities.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 85);
        requestBody += "\"}";
        communication.setRequestBody(requestBody);
        communication.setObserver(new CommunicationObserver(false) {

            @Override
            protected void onComplete(final Communication communication) {
                try {
                    JSONObject bodyJSON = communication.getResponseBodyAsJSONObject();
                    JSONObject dataJSON = bodyJSON.getJSONObject("data");
                    url = dataJSON.getString("imageURL");
                    callObserversOnSuccess();
                }
                catch (Exception e) {
                    callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(final Communication communication) {
                queue();
            }

        });
        communicator.execute(communication);
    }
}
