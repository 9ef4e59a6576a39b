// Stand-in for the Tapjoy SDK's TapjoyConnectFlag: the connect flags the game passes (none set).
package com.tapjoy;

import java.util.Hashtable;

public class TapjoyConnectFlag {
    public static final Hashtable<String, Object> CONNECT_FLAG_DEFAULTS = new Hashtable<String, Object>();
}
