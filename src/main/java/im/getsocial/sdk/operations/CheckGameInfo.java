/*
 * Builds the for_session request from the game guid in the session and submits it to the
 * communicator. On completion it parses the response's data object into the public fields, which
 * callers read after success. Without a game entity in the session it fails at once and sends
 * nothing. When a chat object comes back, its credentials go to the chat interface even if chat
 * ends up disabled. A JSON or parsing error reports failure, but fields assigned before the error
 * keep their new values.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.chat.ChatInterface;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.ChatSummary;
import im.getsocial.sdk.resources.EntityBasic;
import im.getsocial.sdk.resources.GameBasic;
import im.getsocial.sdk.resources.InviteProvider;
import im.getsocial.sdk.resources.PushNotificationsSummary;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads what the session's game is: the game, its developer, its push settings, its invite
 * providers and its chat, whose credentials go to the chat. The first check may be answered by the authentication response that AuthenticateGame
 * cached under the same address; a refresh goes to the server.
 */
public class CheckGameInfo extends Operation {
    public GameBasic game;
    public EntityBasic developer;
    public PushNotificationsSummary pushNotificationsSummary;
    public ChatSummary chatSummary;
    /**
     * Starts as a factory built without data. It is replaced only when the response carries
     * invite_providers, so otherwise the initial factory is what callers see.
     */
    public ResourceFactory<InviteProvider> inviteProviders = new ResourceFactory<InviteProvider>(InviteProvider.class);

    /**
     * False (the no-argument constructor) lets the request prefer a cached answer. True asks the
     * server afresh.
     */
    private final boolean refresh;

    public CheckGameInfo() {
        this(false);
    }

    public CheckGameInfo(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public void execute() {
        if (!session.has(Session.Entity.Type.GAME)) {
            callObserversOnFailure();
            return;
        }
        GetSocialCommunication communication = new GetSocialCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/for_session");
        // The request may only be made once both a SESSION and a GAME entity are in the session.
        communication.setSessionRequirements(new Session.Entity.Type[]{Session.Entity.Type.SESSION, Session.Entity.Type.GAME});
        communication.setPreferCache(!refresh);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    // getJSONObject throws JSONException when a key is absent. A reply without
                    // game, developer or push_notifications therefore fails the whole operation.
                    // chat and invite_providers are checked with has first because they may be
                    // missing.
                    JSONObject data = communication.getResponseBodyAsJSONObject().getJSONObject("data");
                    game = new ResourceFactory<GameBasic>(GameBasic.class, data.getJSONObject("game")).get(0);
                    developer = new ResourceFactory<EntityBasic>(EntityBasic.class, data.getJSONObject("developer")).get(0);
                    pushNotificationsSummary = new ResourceFactory<PushNotificationsSummary>(PushNotificationsSummary.class, data.getJSONObject("push_notifications")).get(0);
                    if (data.has("chat")) {
                        chatSummary = new ResourceFactory<ChatSummary>(ChatSummary.class, data.getJSONObject("chat")).get(0);
                        // The first argument is true only when the game does not disable chat and
                        // the summary has credentials. For example, if chat is disabled it is
                        // false, yet the app id, key and secret are still passed along.
                        ChatInterface.getInstance().setCredentials(!game.isChatDisabled() && chatSummary.hasCredentials(),
                                chatSummary.getQuickBloxAppId(), chatSummary.getQuickBloxAppAuthKey(), chatSummary.getQuickBloxAppSecret());
                    }
                    if (data.has("invite_providers")) {
                        inviteProviders = new ResourceFactory<InviteProvider>(InviteProvider.class, data.getJSONObject("invite_providers"));
                    }
                    // Success is reported only after every field has been assigned, so observers
                    // see complete data.
                    callObserversOnSuccess();
                } catch (JSONException e) {
                    Log.e(e, e.getMessage());
                    callObserversOnFailure();
                } catch (ParsingException e) {
                    Log.e(e, e.getMessage());
                    callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                callObserversOnFailure();
            }
        });
        communicator.submit(communication);
    }
}
