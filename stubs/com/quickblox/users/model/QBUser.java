/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.users.model;

import com.quickblox.core.helper.StringifyArrayList;

public class QBUser {
    private Integer id;
    private String login, password, oldPassword, fullName;
    private StringifyArrayList<String> tags = new StringifyArrayList<String>();

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getOldPassword() { return oldPassword; }
    public void setOldPassword(String oldPassword) { this.oldPassword = oldPassword; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public StringifyArrayList<String> getTags() { return tags; }
    public void setTags(StringifyArrayList<String> tags) { this.tags = tags; }

    public void copyFieldsTo(QBUser user) {
        user.id = id;
        user.login = login;
        user.password = password;
        user.fullName = fullName;
        user.tags = new StringifyArrayList<String>(tags);
    }
}
