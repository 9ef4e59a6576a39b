/*
 * Drives a chat session on QuickBlox and links it to GetSocial users. The calls run in order:
 * createSession, then signIn, which stores the QuickBlox user in the shared ChatEngine. Next,
 * startChatService logs that user in and stores the chat managers. Later steps read those
 * managers: migration, dialog loading, sending and receiving. All state lives in the static
 * chatEngine: dialogs keyed by dialog id, the blocked-dialog list, and maps between GetSocial
 * GUIDs, QuickBlox ids and user entities. Results that need GetSocial operations (room lookup,
 * user profiles) are awaited by blocking the calling thread until the observer callbacks fire, so
 * these methods must not run on a thread those callbacks need.
 */
package im.getsocial.sdk.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.QBChat;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.customobjects.model.QBPermissions;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetRoom;
import im.getsocial.sdk.operations.GetUsers;
import im.getsocial.sdk.operations.PushNotifications;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.core.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

/**
 * The lint rule is suppressed because getUsers builds HashMaps keyed by Integer.
 */
@SuppressLint("UseSparseArrays")
public class Procedures {

    /**
     * Page size for user lookups by id or login. getUsers keeps requesting pages until one comes
     * back empty.
     */
    private static final int USERS_PAGES_LIMIT = 10;
    /**
     * Maximum number of messages asked for in one retrieveHistory call.
     */
    private static final int HISTORY_PAGES_LIMIT = 20;
    /**
     * Limit passed to each dialog or conversation query. Results beyond it are not paged through.
     */
    private static final int DIALOG_PAGES_LIMIT = 100;

    private static final String LOG_TAG = "Chat Procedure";

    // QuickBlox custom object constants
    private static final String CONVERSATION = "Conversation";
    /**
     * Field names of the "Conversation" custom object. By the code below, participants and
     * acceptedValues are parallel string lists, with one entry per user.
     */
    private static final String PARTICIPANTS = "participants";
    private static final String MIGRATOR = "migrator";
    private static final String DIALOG_ID = "dialogId";
    private static final String ACCEPTED_VALUES = "acceptedValues";

    /**
     * Both are captured once when the class loads, and every method reads and writes the engine
     * through them.
     */
    private static ChatInterface chatInterface = ChatInterface.getInstance();
    private static ChatEngine chatEngine = chatInterface.getChatEngine();

    /**
     * Must run before signIn, because the QuickBlox user calls below need an open session.
     */
    static void createSession() throws QBResponseException {
        Log.i(LOG_TAG, "Session created, session token received: %s", QBAuth.createSession().getToken());
    }

    /**
     * Signs in with the GetSocial GUID as login, falling back to sign-up when sign-in fails. The
     * resulting user, with its QuickBlox id, is kept in chatEngine.quickBloxUser for all later
     * steps.
     */
    static void signIn() throws QBResponseException {
        Session.Entity sessionUser = chatEngine.getSocialSessionUser;
        Entity getSocialUser = chatEngine.getSocialUser;
        QBUser user = new QBUser();

        user.setLogin(sessionUser.getGuid());
        // getTerribleHackForQuickBlox takes precedence as the password when non-null; otherwise
        // the session secret is used.
        user.setPassword(sessionUser.getTerribleHackForQuickBlox() == null ? sessionUser.getSecret() : sessionUser.getTerribleHackForQuickBlox());
        user.setOldPassword(user.getPassword());
        user.setFullName(getSocialUser.getEntityBasic().getDisplayName());

        // Any QBResponseException from signIn is taken to mean the account does not exist yet. If
        // signUpSignInTask also fails, its exception propagates to the caller.
        try {
            QBUsers.signIn(user).copyFieldsTo(user);
            Log.i(LOG_TAG, "User signed in, Chat id received: %s", user.getId());
        } catch (QBResponseException e) {
            QBUsers.signUpSignInTask(user).copyFieldsTo(user);
            Log.i(LOG_TAG, "User signed up, user signed in, Chat id received: %s", user.getId());
        }

        // startChatService and doBackwardsCompatibility dereference this field, so signIn must
        // succeed first.
        chatEngine.quickBloxUser = user;
    }

    /**
     * Logs the signed-in user into the XMPP chat service and registers chatInterface for new
     * private and group chats. The managers are stored in chatEngine for createQuickBloxChat and
     * sendMessage.
     */
    static void startChatService() throws IOException, SmackException {
        // QBChatService.init is only called the first time, so repeated starts reuse the existing
        // service.
        if (!QBChatService.isInitialized()) {
            QBChatService.init(GetSocial.getInstance().getApplicationContext());
        }

        QBChatService chatService = QBChatService.getInstance();

        chatService.login(chatEngine.quickBloxUser);
        // Presence is sent automatically at an interval of 30 until tearDown calls
        // stopAutoSendPresence.
        chatService.startAutoSendPresence(30);

        QBPrivateChatManager privateChatManager = chatService.getPrivateChatManager();
        privateChatManager.addPrivateChatManagerListener(chatInterface);

        QBGroupChatManager groupChatManager = chatService.getGroupChatManager();
        groupChatManager.addGroupChatManagerListener(chatInterface);

        chatEngine.quickBloxChatService = chatService;
        chatEngine.quickBloxPrivateChatManager = privateChatManager;
        chatEngine.quickBloxGroupChatManager = groupChatManager;
        Log.i(LOG_TAG, "Chat service started");
    }

    static void doBackwardsCompatibility() throws QBResponseException {
        if (!chatEngine.quickBloxUser.getTags().contains(ChatEngine.versionTag)) {
            if (GetSocial.getInstance().getConfiguration().getFlag("enableChatMigration")) {
                Log.i(LOG_TAG, "Running backwards compatibility code to get this user on Chat 2.x");

                // The query selects Conversation objects that list this user as a participant and
                // have no migrator or this user as migrator. Their dialog id must still be empty.
                QBRequestGetBuilder getBuilder = new QBRequestGetBuilder();
                getBuilder.setPagesLimit(DIALOG_PAGES_LIMIT);

                // "in": filtering direct matches
                getBuilder.in(PARTICIPANTS, chatEngine.quickBloxUser.getId());

                // "or": also matching conversations without a migrator
                getBuilder.or(MIGRATOR, "null," + chatEngine.quickBloxUser.getId());

                getBuilder.eq(DIALOG_ID, (String) null);

                // Only one query is made, so at most DIALOG_PAGES_LIMIT conversations are migrated
                // per run.
                List<QBCustomObject> ghostConversations = QBCustomObjects.getObjects(CONVERSATION, getBuilder, (Bundle) null);
                Log.i(LOG_TAG, "Found %d unmigrated conversations for the current user%s", ghostConversations.size(), ghostConversations.size() == 0 ? "" : ", assigning current user as migrator");

                // Each conversation is claimed, turned into a QuickBlox dialog, stamped with the
                // new dialog id, and has its blocked state carried over. A failure in any step
                // logs and moves on to the next conversation.
                for (QBCustomObject conversation : ghostConversations) {
                    QBPermissions permissions = new QBPermissions();
                    // All participants keep read and delete access, but update access is narrowed
                    // to the current user. Together with the migrator field, this marks the
                    // current user as the one doing the migration.
                    permissions.setReadPermission("open_for_users_ids", new ArrayList<String>((List<String>) conversation.getFields().get(PARTICIPANTS)));
                    permissions.setUpdatePermission("open_for_users_ids", new ArrayList<String>(Collections.singletonList(Integer.toString(chatEngine.quickBloxUser.getId()))));
                    permissions.setDeletePermission("open_for_users_ids", new ArrayList<String>((List<String>) conversation.getFields().get(PARTICIPANTS)));

                    // Only the permissions and migrator are sent, on a new object with the same
                    // id, rather than the whole fetched conversation.
                    QBCustomObject ghostCustomObject = new QBCustomObject(CONVERSATION, conversation.getCustomObjectId());
                    ghostCustomObject.setPermission(permissions);
                    ghostCustomObject.put(MIGRATOR, Integer.toString(chatEngine.quickBloxUser.getId()));

                    try {
                        QBCustomObjects.updateObject(ghostCustomObject);
                    } catch (QBResponseException e) {
                        Log.w(LOG_TAG, e, "Failed setting current user as migrator for conversation %s", conversation.getCustomObjectId());
                        continue; // skip conversations the current user could not take over
                    }

                    // The unchecked cast assumes participants holds string ids, as the
                    // Integer.valueOf calls below require.
                    List<String> participants = (List<String>) conversation.getFields().get(PARTICIPANTS);
                    if (participants.size() == 2) { // migrating only 1-on-1 conversations

                        // acceptedValueIndex ends up as the current user's position in the list.
                        // Example: participants ["57","12"] for user 12 gives recipient 57 and
                        // index 1. For ["12","57"] the branch below swaps to recipient 57 and
                        // index 0.
                        int acceptedValueIndex = 1;
                        Integer recipientId = Integer.valueOf(participants.get(0));

                        if (recipientId.equals(chatEngine.quickBloxUser.getId())) {
                            recipientId = Integer.valueOf(participants.get(1));
                            acceptedValueIndex = 0;
                        }

                        // A failure here leaves the conversation claimed but without a dialog id,
                        // so the query on a later run can still match it.
                        QBDialog quickBloxDialog;
                        try {
                            quickBloxDialog = chatEngine.quickBloxPrivateChatManager.createDialog(recipientId);
                        } catch (QBResponseException e) {
                            Log.w(LOG_TAG, e, "Failed creating dialog for conversation %s", conversation.getCustomObjectId());
                            continue;
                        }

                        try {
                            QBCustomObject updateDialogIdCustomObject = new QBCustomObject(CONVERSATION, conversation.getCustomObjectId());
                            updateDialogIdCustomObject.put(DIALOG_ID, quickBloxDialog.getDialogId());
                            QBCustomObjects.updateObject(updateDialogIdCustomObject);
                        } catch (QBResponseException e) {
                            Log.w(LOG_TAG, e, "Failed setting dialog id on conversation %s", conversation.getCustomObjectId());
                            continue;
                        }

                        try {
                            // The broad catch also covers a missing acceptedValues list or an
                            // index out of range.
                            String acceptedValue = ((List<String>) conversation.getFields().get(ACCEPTED_VALUES)).get(acceptedValueIndex);
                            if (acceptedValue.equals("0")) { // migrating blocked status
                                Dialog dialog = new Dialog();
                                dialog.setQuickBloxDialog(quickBloxDialog);
                                block(dialog);
                            }
                        } catch (Exception e) {
                            Log.w(LOG_TAG, e, "Failed migrating blocked status for conversation %s", conversation.getCustomObjectId());
                            continue;
                        }

                        Log.i(LOG_TAG, "Migrated conversation %s to dialog %s", conversation.getCustomObjectId(), quickBloxDialog.getDialogId());
                    }
                }
            } else {
                Log.v(LOG_TAG, "Chat migration disabled");
            }

            StringifyArrayList<String> tags = chatEngine.quickBloxUser.getTags();
            tags.add(ChatEngine.versionTag);
            chatEngine.quickBloxUser.setTags(tags);

            QBUsers.updateUser(chatEngine.quickBloxUser);
            Log.i(LOG_TAG, "Replaced user their tags with %s", chatEngine.quickBloxUser.getTags());
        }
    }

    /**
     * Replaces nothing in chatEngine.dialogs; it adds or overwrites each fetched dialog and opens
     * a chat for it. After that it reloads the blocked list and notifies listeners once.
     */
    static void getDialogs() throws QBResponseException, SmackException.NoResponseException, SmackException.NotConnectedException, XMPPException.XMPPErrorException {
        QBRequestGetBuilder getBuilder = new QBRequestGetBuilder();
        getBuilder.setPagesLimit(DIALOG_PAGES_LIMIT);
        // The type filter uses the enum ordinal plus one, so it depends on the declaration order
        // of QBDialogType's constants.
        getBuilder.eq("type", QBDialogType.PRIVATE.ordinal()+1);

        // Only one request is made, so at most DIALOG_PAGES_LIMIT private dialogs are loaded.
        ArrayList<QBDialog> quickBloxDialogs = QBChatService.getChatDialogs(null, getBuilder, (Bundle) null);

        for (QBDialog quickBloxDialog : quickBloxDialogs) {
            Dialog dialog = new Dialog();
            dialog.setQuickBloxDialog(quickBloxDialog);

            chatEngine.dialogs.put(dialog.getDialogId(), dialog);
            createQuickBloxChat(dialog);
        }
        Log.i(LOG_TAG, "Dialogs retrieved, count: %s", quickBloxDialogs.size());

        // The blocked list is reloaded after the dialogs so that listeners see both together.
        getBlockedDialogs();
        chatInterface.notifyOnDataChangedListeners();
    }

    /**
     * Returns the cached dialog if there is one; otherwise it fetches it by id, caches it, and
     * opens its chat. It returns null when the server does not return exactly one match, and
     * nothing is cached in that case.
     */
    static Dialog getDialogByDialogId(String dialogId) throws QBResponseException, SmackException.NoResponseException, SmackException.NotConnectedException, XMPPException.XMPPErrorException {
        Dialog dialog = chatEngine.dialogs.get(dialogId);

        if (dialog == null) {
            QBRequestGetBuilder getBuilder = new QBRequestGetBuilder();
            getBuilder.setPagesLimit(DIALOG_PAGES_LIMIT);
            getBuilder.eq("_id", dialogId);
            ArrayList<QBDialog> dialogs = QBChatService.getChatDialogs(null, getBuilder, (Bundle) null);

            if (dialogs.size() == 1) {
                dialog = new Dialog();
                dialog.setQuickBloxDialog(dialogs.get(0));

                chatEngine.dialogs.put(dialog.getDialogId(), dialog);
                createQuickBloxChat(dialog);
                Log.i(LOG_TAG, "Dialog %s retrieved", dialogId);

                // The blocked list is only refreshed for private dialogs, the type block and
                // unblock are used with here.
                if (dialog.getDialogType() == QBDialogType.PRIVATE) {
                    getBlockedDialogs();
                }
                chatInterface.notifyOnDataChangedListeners();
            }
        }

        return dialog;
    }

    /**
     * Resolves a room name through the GetRoom operation, then loads the dialog with
     * getDialogByDialogId. The calling thread blocks until the operation succeeds or fails.
     */
    static Dialog getDialogByRoomName(final String roomName) throws QBResponseException, InterruptedException, SmackException.NoResponseException, SmackException.NotConnectedException, XMPPException.XMPPErrorException {
        // ab records that a callback has run, and serves as the monitor for the wait.
        final AtomicBoolean ab = new AtomicBoolean();
        // Written by the callback thread and read here after the wait. An empty builder means
        // failure or no id.
        final StringBuilder builder = new StringBuilder();
        GetRoom operation = new GetRoom();
        operation.name = roomName;
        operation.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                builder.append(((GetRoom) operation).dialogId);
                unlock();
            }

            @Override
            protected void onFailure(OperationBase operation) {
                unlock();
            }

            private void unlock() {
                synchronized (ab) {
                    ab.set(true);
                    ab.notify();
                }
            }
        });
        // The callback can fire before the wait below starts. The flag check then skips the wait,
        // which would otherwise never be woken.
        OperationHandler.getInstance().sendOperation(operation);

        synchronized (ab) {
            if (!ab.get()) {
                ab.wait();
            }
        }

        Dialog result = null;
        String id = builder.toString();
        // With an empty id (failure or no id returned) this method returns null.
        if (id.length() > 0) {
            Log.i(LOG_TAG, "Received Dialog ID %s for room name %s", id, roomName);
            result = Procedures.getDialogByDialogId(builder.toString());
        } else {
            Log.e(LOG_TAG, "Did not receive Dialog ID for room name %s", roomName);
        }

        return result;
    }

    /**
     * Finds the dialog with a user given their GetSocial GUID, loading that user first if their
     * QuickBlox id is unknown. If no dialog exists, it returns an unsaved "fake" dialog that
     * sendMessage creates on the server. It returns null if the user cannot be found.
     */
    static Dialog getDialogByRecipientGuid(String recipientGuid) throws QBResponseException, InterruptedException {
        if (!chatEngine.quickBloxIds.containsKey(recipientGuid)) {
            getUsersByGetSocialGuids(Collections.singleton(recipientGuid));
        }

        // The lookup above may still leave the GUID unknown, for example when no QuickBlox user
        // has that login.
        if (chatEngine.quickBloxIds.containsKey(recipientGuid)) {
            int quickBloxId = chatEngine.quickBloxIds.get(recipientGuid);

            // look for an existing dialog with this recipient
            Iterator<Dialog> dialogIterator = chatEngine.dialogs.values().iterator();
            Dialog dialog = null;
            // Walks the cached dialogs until one's recipient id matches. Running out of dialogs
            // sets dialog to null, so an empty cache falls through to the fake dialog.
            do {
                if (!dialogIterator.hasNext()) {
                    dialog = null;
                    break;
                }
                dialog = dialogIterator.next();
            } while (dialog.getRecipientId() != quickBloxId);

            if (dialog == null) {
                dialog = new Dialog();
                // The recipient entity comes from getSocialUsers via the QuickBlox id, so it
                // depends on the GetSocial profile having been loaded.
                dialog.setFakeRecipient(chatEngine.getSocialUsers.get(chatEngine.quickBloxIds.get(recipientGuid)));
            }

            return dialog;
        }

        return null;
    }

    /**
     * Opens the live chat object for a dialog and registers chatInterface for its incoming
     * messages. The dialog must already have its QuickBlox dialog set, since the type, recipient
     * and JID come from it.
     */
    private static void createQuickBloxChat(Dialog dialog) throws SmackException.NoResponseException, SmackException.NotConnectedException, XMPPException.XMPPErrorException {
        QBChat quickBloxChat;

        switch (dialog.getDialogType()) {
            case PRIVATE:
                quickBloxChat = chatEngine.quickBloxPrivateChatManager.createChat(dialog.getRecipientId(), chatInterface);
                break;
            case GROUP:
            case PUBLIC_GROUP:
                // Zero history stanzas means joining the group room does not replay past messages;
                // history comes from retrieveHistory instead.
                DiscussionHistory history = new DiscussionHistory();
                history.setMaxStanzas(0);

                QBGroupChat groupChat = chatEngine.quickBloxGroupChatManager.createGroupChat(dialog.getJID());
                quickBloxChat = groupChat;
                groupChat.join(history);
                break;
            default:
                // Any other dialog type aborts with an unchecked exception, which escapes callers
                // such as getDialogs midway through their loop.
                throw new RuntimeException("Unknown dialog type");
        }

        quickBloxChat.addMessageListener(chatInterface);
        dialog.setQuickBloxChat(quickBloxChat);
    }

    /**
     * Loads the current user's "BlockedDialogs" custom object into chatEngine.blockedDialogs,
     * using the first match. Null is passed when none exists, and block/unblock then create the
     * object.
     */
    private static void getBlockedDialogs() throws QBResponseException {
        QBRequestGetBuilder getBuilder = new QBRequestGetBuilder();
        getBuilder.eq("user_id", chatEngine.quickBloxUser.getId());

        List<QBCustomObject> quickBloxCustomObjects = QBCustomObjects.getObjects("BlockedDialogs", getBuilder, (Bundle) null);

        if (quickBloxCustomObjects.size() > 0) {
            chatEngine.blockedDialogs.setQbCustomObject(quickBloxCustomObjects.get(0));
        } else {
            chatEngine.blockedDialogs.setQbCustomObject(null);
        }
        Log.i(LOG_TAG, "Blocked dialogs retrieved, count: %s", chatEngine.blockedDialogs.size());
    }

    /**
     * Gathers the current and historical occupant ids of every cached dialog and loads any whose
     * users are not yet known.
     */
    static void getMissingUsers() throws QBResponseException, InterruptedException {
        HashSet<Integer> missingExternalUserIds = new HashSet<Integer>();
        for (Dialog chatDialog : chatEngine.dialogs.values()) {
            missingExternalUserIds.addAll(chatDialog.getOccupants());
            missingExternalUserIds.addAll(chatDialog.getHistoricalOccupants());
        }
        getUsersByQuickBloxIds(missingExternalUserIds);
    }

    /**
     * Loads users by QuickBlox id. Ids already present in chatEngine.quickBloxIds are skipped.
     */
    static void getUsersByQuickBloxIds(final Collection<Integer> ids) throws QBResponseException, InterruptedException {
        final HashSet<Integer> quickBloxIds = new HashSet<Integer>(ids);
        // If every id is already known, the set is empty. The first page check then fails,
        // getUsers makes no request, and it still notifies listeners and returns 0.
        quickBloxIds.removeAll(chatEngine.quickBloxIds.values());

        GetUsersFromQuickBlox getUsersFromQuickBlox = new GetUsersFromQuickBlox() {

            int page = 0;
            @Override
            public ArrayList<QBUser> getUsers() throws QBResponseException {
                ArrayList<QBUser> quickBloxUsers = new ArrayList<QBUser>();

                // The page counter is 1-based when sent. Example: with 23 ids the calls request
                // pages 1, 2 and 3. The fourth call sees 30 < 23 fail and returns an empty list,
                // which ends getUsers' loop.
                if ((page * USERS_PAGES_LIMIT) < quickBloxIds.size()) {
                    page++;
                    quickBloxUsers = QBUsers.getUsersByIDs(quickBloxIds, new QBPagedRequestBuilder(USERS_PAGES_LIMIT, page), (Bundle) null);
                }

                return quickBloxUsers;
            }

        };

        int usersCount = getUsers(getUsersFromQuickBlox);
        Log.i(LOG_TAG, "GetSocial users retrieved by Chat IDs, count: %s", usersCount);
    }

    /**
     * Loads users whose QuickBlox login equals the given GetSocial GUIDs. It pages the same way as
     * getUsersByQuickBloxIds, but does not drop GUIDs that are already known.
     */
    static void getUsersByGetSocialGuids(Collection<String> guids) throws QBResponseException, InterruptedException {
        final HashSet<String> getSocialGuids = new HashSet<String>(guids);

        GetUsersFromQuickBlox getUsersFromQuickBlox = new GetUsersFromQuickBlox() {

            int page = 0;
            @Override
            public ArrayList<QBUser> getUsers() throws QBResponseException {
                ArrayList<QBUser> quickBloxUsers = new ArrayList<QBUser>();

                if ((page * USERS_PAGES_LIMIT) < getSocialGuids.size()) {
                    page++;
                    quickBloxUsers = QBUsers.getUsersByLogins(getSocialGuids, new QBPagedRequestBuilder(USERS_PAGES_LIMIT, page), (Bundle) null);
                }

                return quickBloxUsers;
            }

        };

        int usersCount = getUsers(getUsersFromQuickBlox);
        Log.i(LOG_TAG, "GetSocial users retrieved by GetSocial GUIDs, count: %s", usersCount);
    }

    /**
     * One call returns the next page of QuickBlox users, or an empty list when there are no more.
     * getUsers calls it repeatedly.
     */
    interface GetUsersFromQuickBlox {
        ArrayList<QBUser> getUsers() throws QBResponseException;
    }

    /**
     * Pulls pages until an empty one arrives. Each page's GUIDs go to a GetUsers operation to
     * fetch the GetSocial profiles. The method then blocks until every operation has answered,
     * merges the results into chatEngine, and returns how many profiles arrived.
     */
    private static int getUsers(GetUsersFromQuickBlox getUsersFromQuickBlox) throws QBResponseException, InterruptedException {
        // The maps are synchronized because the observer callbacks write to getSocialUsers and
        // read quickBloxIds, possibly from another thread.
        final Map<String, Integer> quickBloxIds = Collections.synchronizedMap(new HashMap<String, Integer>());
        final Map<String, QBUser> quickBloxUsers = Collections.synchronizedMap(new HashMap<String, QBUser>());
        final Map<Integer, String> getSocialGuids = Collections.synchronizedMap(new HashMap<Integer, String>());
        final Map<Integer, Entity> getSocialUsers = Collections.synchronizedMap(new HashMap<Integer, Entity>());
        // Counts GetUsers operations sent but not yet answered. It is incremented before sending,
        // so a quick callback cannot bring it below zero.
        final AtomicInteger operationsPending = new AtomicInteger();

        while (true) {
            ArrayList<QBUser> currentUsers = getUsersFromQuickBlox.getUsers();
            if (currentUsers.size() > 0) {
                Set<String> guids = new HashSet<String>();

                for (QBUser currentUser : currentUsers) {
                    String guid = currentUser.getLogin();

                    // The login is treated as the GetSocial GUID, which lets profiles from
                    // GetUsers be mapped back to QuickBlox ids in onSuccess.
                    quickBloxIds.put(guid, currentUser.getId());
                    quickBloxUsers.put(guid, currentUser);
                    getSocialGuids.put(currentUser.getId(), guid);

                    guids.add(guid);
                }

                operationsPending.incrementAndGet();

                GetUsers operation = new GetUsers();
                operation.guids = guids;
                operation.setObserver(new OperationObserver(false) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        // Profiles are keyed by QuickBlox id, found by looking up the returned
                        // GUID in this call's quickBloxIds map.
                        for (Entity getSocialUser : ((GetUsers) operation).users) {
                            getSocialUsers.put(
                                    quickBloxIds.get(getSocialUser.getEntityBasic().getGuid()),
                                    getSocialUser
                            );
                        }
                        decreasePending();
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        decreasePending();
                    }

                    // Failure and success both decrement, so the wait below ends even if some
                    // profile requests fail. Their users then only miss an entity.
                    private void decreasePending() {
                        synchronized (operationsPending) {
                            operationsPending.decrementAndGet();
                            operationsPending.notify();
                        }
                    }
                });
                OperationHandler.getInstance().sendOperation(operation);
            } else {
                break;
            }
        }

        // The loop re-checks the count after each wake, since each callback notifies once and
        // several may be pending.
        synchronized (operationsPending) {
            while (operationsPending.get() != 0) {
                operationsPending.wait();
            }
        }

        // Results are merged into the shared engine only after all callbacks are done, so
        // listeners never see half-loaded pages.
        chatEngine.quickBloxIds.putAll(quickBloxIds);
        chatEngine.quickBloxUsers.putAll(quickBloxUsers);
        chatEngine.getSocialGuids.putAll(getSocialGuids);
        chatEngine.getSocialUsers.putAll(getSocialUsers);

        chatInterface.notifyOnDataChangedListeners();
        return getSocialUsers.size();
    }

    /**
     * Sends a text message in a dialog. A fake dialog is first created on the server, and a
     * blocked dialog is unblocked. The message is appended locally, and private dialogs also
     * trigger a push notification to the recipient. The occupant parameter is not read.
     */
    static void sendMessage(int occupant, String messageBody, Dialog dialog) throws QBResponseException, SmackException.NoResponseException, SmackException.NotConnectedException, XMPPException.XMPPErrorException {
        if (dialog.isFake()) { // we create the dialog lazily if it's a new one
            QBDialog quickBloxDialog = chatEngine.quickBloxPrivateChatManager.createDialog(chatEngine.quickBloxIds.get(dialog.getRecipientGetSocialUser().getEntityBasic().getGuid()));
            dialog.setQuickBloxDialog(quickBloxDialog);
            // The dialog is cached only after setQuickBloxDialog, because its id comes from the
            // QuickBlox dialog.
            chatEngine.dialogs.put(dialog.getDialogId(), dialog);
        }

        // Sending to a blocked dialog unblocks it. Otherwise processMessage would drop that
        // dialog's replies.
        if (chatEngine.blockedDialogs.isBlocked(dialog)) {
            unblock(dialog);
        }

        QBChatMessage quickBloxChatMessage = new QBChatMessage();
        quickBloxChatMessage.setProperty("type", "1");
        quickBloxChatMessage.setBody(messageBody);
        quickBloxChatMessage.setSaveToHistory(true);
        quickBloxChatMessage.setDialogId(dialog.getDialogId());

        // A dialog created lazily above, or loaded without a chat, gets its chat opened here
        // before sending.
        if (dialog.getQuickBloxChat() == null) {
            createQuickBloxChat(dialog);
        }

        dialog.getQuickBloxChat().sendMessage(quickBloxChatMessage);
        dialog.addMessage(quickBloxChatMessage);
        // The send time is set in seconds, the unit processMessage uses. It is set after
        // addMessage on the same object, so the stored message carries it too.
        quickBloxChatMessage.setDateSent(System.currentTimeMillis() / 1000L);

        dialog.notifyOnDataChangedListeners();
        chatInterface.notifyOnDataChangedListeners();

        if (dialog.getDialogType() == QBDialogType.PRIVATE) {
            PushNotifications pushNotifications = new PushNotifications();
            pushNotifications.dialogId = dialog.getDialogId();
            pushNotifications.message = messageBody;
            // The recipient's GUID comes from getSocialGuids, so it depends on that user having
            // been loaded through getUsers.
            pushNotifications.users = Collections.singletonList(chatEngine.getSocialGuids.get(dialog.getRecipientId()));
            OperationHandler.getInstance().sendOperation(pushNotifications);
        }
    }

    /**
     * Handles an incoming chat message. It drops messages with no dialog id, messages the current
     * user sent, and messages for dialogs that are unknown or blocked. Others are added to their
     * dialog and listeners are notified.
     */
    static void processMessage(QBChat chat, QBChatMessage quickBloxChatMessage) throws QBResponseException, InterruptedException, SmackException.NoResponseException, SmackException.NotConnectedException, XMPPException.XMPPErrorException {
        if (quickBloxChatMessage.getDialogId() != null) {
            if (!quickBloxChatMessage.getSenderId().equals(chatEngine.quickBloxUser.getId())) {
                // A date of 0 is replaced with the current time in seconds, so retrieveHistory's
                // date_sent bound always has a value to compare.
                if (quickBloxChatMessage.getDateSent() == 0) {
                    quickBloxChatMessage.setDateSent(System.currentTimeMillis() / 1000L);
                }

                Dialog dialog = chatEngine.dialogs.get(quickBloxChatMessage.getDialogId());
                // For a dialog not yet cached, it is fetched, which also opens a chat and caches
                // it. Occupant profiles are loaded before it is checked for null.
                if (dialog == null) {
                    dialog = getDialogByDialogId(quickBloxChatMessage.getDialogId());
                    getMissingUsers();
                    if (dialog == null) {
                        Log.i(LOG_TAG, "Chat message received for an unknown dialog, ignoring %s", quickBloxChatMessage);
                        return;
                    }
                }

                // Replaces the dialog's chat with the one the message arrived on, which
                // sendMessage then uses for replies.
                dialog.setQuickBloxChat(chat);

                if (!chatEngine.blockedDialogs.isBlocked(dialog)) {
                    dialog.addMessage(quickBloxChatMessage);
                    dialog.notifyOnDataChangedListeners();
                    chatInterface.notifyOnDataChangedListeners();
                } else {
                    Log.i(LOG_TAG, "Chat message received for a blocked dialog, ignoring %s", quickBloxChatMessage);
                }
            } else {
                Log.i(LOG_TAG, "Chat message received from self, ignoring %s", quickBloxChatMessage);
            }
        } else {
            Log.i(LOG_TAG, "Chat message received without a dialog ID, ignoring %s", quickBloxChatMessage);
        }
    }

    /**
     * Loads the next older page of a dialog's stored messages and puts it in front of the loaded
     * ones. It returns how many arrived; 0 means none are older, or the dialog is fake.
     */
    static int retrieveHistory(Dialog dialog) throws QBResponseException, InterruptedException {
        if (!dialog.isFake()) {
            QBRequestGetBuilder getBuilder = new QBRequestGetBuilder();
            getBuilder.setPagesLimit(HISTORY_PAGES_LIMIT);
            // Sorting newest first with a limit of 20 selects the 20 messages just before the
            // boundary. Example: with the oldest loaded message at 1000, the query returns up to
            // 20 messages dated before 1000.
            getBuilder.sortDesc("date_sent");

            // Message 0 is the oldest loaded one, because earlier pages were inserted at the
            // front.
            if (dialog.getMessages().size() > 0) {
                getBuilder.lt("date_sent", dialog.getMessages().get(0).getDateSent());
            }

            ArrayList<QBChatMessage> history = QBChatService.getDialogMessages(dialog.getQuickBloxDialog(), getBuilder, (Bundle) null);
            // Reversing restores oldest-first order before inserting at index 0, matching the
            // order of the list.
            Collections.reverse(history);
            dialog.addMessages(0, history);

            getMissingUsers();
            dialog.notifyOnDataChangedListeners();

            return history.size();
        } else {
            return 0;
        }
    }

    /**
     * The blocked list is reloaded first, so the change applies to the server's current copy
     * rather than a stale local one. A user with no BlockedDialogs object yet gets it created on
     * the first save.
     */
    static void block(Dialog dialog) throws QBResponseException {
        getBlockedDialogs();
        chatEngine.blockedDialogs.block(dialog);
        QBCustomObject blockedDialogsCustomObject = chatEngine.blockedDialogs.getQuickBloxCustomObject();

        if (blockedDialogsCustomObject.getCustomObjectId() == null) {
            QBCustomObjects.createObject(blockedDialogsCustomObject);
        } else {
            QBCustomObjects.updateObject(blockedDialogsCustomObject);
        }

        chatInterface.notifyOnDataChangedListeners();
        Log.i(LOG_TAG, "Dialog %s blocked", dialog.getDialogId());
    }

    /**
     * Mirrors block: reload, change and save the whole BlockedDialogs object, creating it if it
     * has no id yet.
     */
    static void unblock(Dialog dialog) throws QBResponseException {
        getBlockedDialogs();
        chatEngine.blockedDialogs.unblock(dialog);
        QBCustomObject blockedDialogsCustomObject = chatEngine.blockedDialogs.getQuickBloxCustomObject();

        if (blockedDialogsCustomObject.getCustomObjectId() == null) {
            QBCustomObjects.createObject(blockedDialogsCustomObject);
        } else {
            QBCustomObjects.updateObject(blockedDialogsCustomObject);
        }

        chatInterface.notifyOnDataChangedListeners();
        Log.i(LOG_TAG, "Dialog %s unblocked", dialog.getDialogId());
    }

    /**
     * Each shutdown step has its own try block, so a failure in logging out or signing out still
     * lets the later steps run. Exceptions are only logged.
     */
    static void tearDown() {
        try {
            chatEngine.quickBloxChatService.stopAutoSendPresence();
            chatEngine.quickBloxChatService.logout();
        } catch (Exception e) {
            Log.i(LOG_TAG, e, e.getMessage());
        }
        try {
            QBUsers.signOut();
        } catch (Exception e) {
            Log.i(LOG_TAG, e, e.getMessage());
        }
        try {
            QBAuth.deleteSession();
        } catch (Exception e) {
            Log.i(LOG_TAG, e, e.getMessage());
        }
        Log.i(LOG_TAG, "Chat connection torn down");
    }

}
