/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.core.helper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list sent to the server as one comma-separated string.
 */
public class StringifyArrayList<T> extends ArrayList<T> {
    public StringifyArrayList() {
    }

    public StringifyArrayList(Collection<T> items) {
        super(items);
    }

    public String getItemsAsString() {
        StringBuilder builder = new StringBuilder();
        for (T item : this) {
            builder.append(builder.length() == 0 ? "" : ",").append(item);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return getItemsAsString();
    }
}
