/*
 * Uploads a bitmap as a PNG data URI to "uploadActivityImage" and exposes the returned
 * data.imageURL through url, which UploadActivityWithImage reads in its success callback. It is
 * not queueable, so both a network failure and an unreadable response report failure to observers.
 */
package im.getsocial.sdk.operations;

import android.graphics.Bitmap;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONObject;

public class UploadImage extends Operation {

    /**
     * Set only on success and before observers are called, so a success observer can read it.
     */
    public volatile String url;

    public volatile Bitmap bitmap;

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("uploadActivityImage");
        communication.setOperation(GetSocialCommunication.Operation.CREATE);
        // Hand-built JSON that stays valid because base64 output needs no escaping. PNG is
        // lossless, and Android ignores the quality value for that format.
        String requestBody = "{\"base64Image\":\"data:image/png;base64,";
        requestBody += Utilities.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);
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
                callObserversOnFailure();
            }

        });
        communicator.execute(communication);
    }
}
