/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.users;

import android.os.Bundle;

import com.quickblox.core.QBServer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class QBUsers {
    public static QBUser signIn(QBUser user) throws QBResponseException {
        QBUser stored = QBServer.findUserByLogin(user.getLogin());
        if (stored == null || !stored.getPassword().equals(user.getPassword())) {
            throw new QBResponseException("Unauthorized");
        }
        QBServer.setCurrentUser(stored);
        return copy(stored);
    }

    public static QBUser signUpSignInTask(QBUser user) throws QBResponseException {
        if (QBServer.findUserByLogin(user.getLogin()) != null) {
            throw new QBResponseException("login has already been taken");
        }
        QBUser stored = copy(user);
        stored.setId(QBServer.newId());
        QBServer.saveUser(stored);
        QBServer.setCurrentUser(stored);
        return copy(stored);
    }

    public static QBUser updateUser(QBUser user) throws QBResponseException {
        QBUser stored = QBServer.findUser(user.getId());
        if (stored == null || stored != QBServer.getCurrentUser()) {
            throw new QBResponseException("Forbidden");
        }
        // The stored password is replaced without checking oldPassword, unlike the QuickBlox
        // server, which asks for the old password before changing it.
        user.copyFieldsTo(stored);
        return copy(stored);
    }

    /**
     * The bundle is ignored, so callers get no paging totals from it, unlike the QuickBlox SDK,
     * which fills it with the paging data of the response.
     */
    public static ArrayList<QBUser> getUsersByIDs(Collection<Integer> ids, QBPagedRequestBuilder builder, Bundle bundle) {
        ArrayList<QBUser> result = new ArrayList<QBUser>();
        for (Integer id : ids) {
            addFound(result, QBServer.findUser(id));
        }
        return page(result, builder);
    }

    public static ArrayList<QBUser> getUsersByLogins(Collection<String> logins, QBPagedRequestBuilder builder, Bundle bundle) {
        ArrayList<QBUser> result = new ArrayList<QBUser>();
        for (String login : logins) {
            addFound(result, QBServer.findUserByLogin(login));
        }
        return page(result, builder);
    }

    public static void signOut() {
        QBServer.setCurrentUser(null);
    }

    private static void addFound(ArrayList<QBUser> users, QBUser user) {
        if (user != null) {
            users.add(copy(user));
        }
    }

    private static ArrayList<QBUser> page(ArrayList<QBUser> users, QBPagedRequestBuilder builder) {
        int from = Math.min(users.size(), (builder.getPage() - 1) * builder.getPerPage());
        return new ArrayList<QBUser>(users.subList(Math.max(0, from), Math.min(users.size(), Math.max(0, from) + builder.getPerPage())));
    }

    private static QBUser copy(QBUser user) {
        QBUser copy = new QBUser();
        user.copyFieldsTo(copy);
        return copy;
    }
}
