// Stand-in for UserVoice's config (the renamed class a_2 the game builds): the site, the key and
// secret, the user and the custom fields the feedback screens would send.
package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    final String site;
    final String key;
    final String secret;
    String userId;
    String userName;
    String userEmail;
    final Map<String, String> customFields = new HashMap<String, String>();

    public a_2(String site) {
        this(site, null, null);
    }

    public a_2(String site, String key, String secret) {
        this.site = site;
        this.key = key;
        this.secret = secret;
    }

    public void a(String id, String name, String email) {
        this.userId = id;
        this.userName = name;
        this.userEmail = email;
    }

    public void a(Map<String, String> fields) {
        customFields.putAll(fields);
    }
}
