/* Stand-in for the obfuscated AndroidAsync websocket library (an AAR only) the GetSocial SDK uses, on Java-WebSocket: called members only. */
package a.a.c;

import a.a.al;

/** An open websocket: frame callbacks, sending text and closing. */
public interface au {
    void a(a.a.a.a_2 closedCallback);

    void a(al.a_2 stringCallback);

    void a(a.a.a.c_2 dataCallback);

    void a(String text);

    void d();
}
