/*
 * Holds two moderation flags read from JSON through the inherited parse hook.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONObject;

public class ModerationSummary extends Resource {
    private boolean moderatePrivateChat;
    private boolean moderatePublicChat;

    public boolean isPrivateChatModerated() {
        return moderatePrivateChat;
    }

    public boolean isPublicChatModerated() {
        return moderatePublicChat;
    }

    @Override
    protected void parse(JSONObject data) {
        // optBoolean never throws. A missing key, or a value that is not boolean-like, leaves the
        // flag false.
        moderatePrivateChat = data.optBoolean("private_chat", false);
        moderatePublicChat = data.optBoolean("public_chat", false);
    }
}
