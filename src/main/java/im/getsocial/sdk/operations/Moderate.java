/*
 * Passes user-generated text through GetSocial's onUserGeneratedContentIntent hook, and then
 * through a server moderate request for content types whose moderation flag is on, leaving the
 * result in approvedContent. A null or empty result from the hook fails the operation. The
 * server's text replaces the hook's only when the response body says responseCode 200. Any other
 * code, a malformed response or a failed request falls back to the hook's text and still reports
 * success. On the server path, failure comes only from an approved text that returns empty.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class Moderate extends Operation {

    /**
     * Returns the one static Config, creating it on first use with both moderation flags false.
     */
    public static Config getConfig() {
        if (config == null)
            config = new Config();
        return config;
    }

    /**
     * Both flags start false, so no text goes to the server until package code turns one on.
     */
    static class Config {
        protected boolean moderatePrivateChat = false;
        protected boolean moderatePublicChat = false;
    }

    /**
     * contentType 3 is governed by moderatePrivateChat and 5 by moderatePublicChat; every other
     * value skips the server.
     */
    public int contentType;
    public String text;
    public String approvedContent;

    private static Config config;

    @Override
    public void execute() {
        // This local text shadows the field and holds the hook's result, which may alter the input
        // or reject it. For example, a hook returning "" fails the operation and leaves
        // approvedContent unchanged.
        String text = GetSocial.getInstance().onUserGeneratedContentIntent(this.contentType, this.text);
        if (text == null || text.isEmpty()) {
            this.callObserversOnFailure();
            return;
        }

        boolean needsModerationRequest;
        switch (this.contentType) {
            case 3:
                needsModerationRequest = getConfig().moderatePrivateChat;
                break;
            case 5:
                needsModerationRequest = getConfig().moderatePublicChat;
                break;
            default:
                needsModerationRequest = false;
                break;
        }
        if (needsModerationRequest) {
            GetSocialCommunication communication = new GetSocialCommunication("moderate");
            communication.setOperation(GetSocialCommunication.Operation.READ);

            JSONObject body = new JSONObject();

            try {
                body.put("text", text);
                body.put("type", this.contentType);
            } catch (JSONException e) {
            }

            communication.setRequestBody(body.toString());

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        JSONObject response = communication.getResponseBodyAsJSONObject();
                        // responseCode is read from the JSON body, not from the HTTP status of the
                        // communication.
                        if (response.getInt("responseCode") == 200) {
                            Moderate.this.approvedContent = response.getJSONObject("data").getString("text");
                            if (!Moderate.this.approvedContent.isEmpty())
                                Moderate.this.callObserversOnSuccess();
                            else
                                Moderate.this.callObserversOnFailure();
                        } else {
                            // A code other than 200 keeps the hook's text, so moderation trouble
                            // does not block the content.
                            Moderate.this.approvedContent = text;
                            Moderate.this.callObserversOnSuccess();
                        }
                    } catch (JSONException e) {
                        Moderate.this.approvedContent = text;
                        Moderate.this.callObserversOnSuccess();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    // A failed request is also reported as success with the unmoderated text.
                    Moderate.this.approvedContent = text;
                    Moderate.this.callObserversOnSuccess();
                }
            });

            this.communicator.submit(communication);
        }
        else {
            // Without moderation, the hook's result becomes the approved content directly.
            this.approvedContent = text;
            this.callObserversOnSuccess();
        }
    }

}
