/* Stand-in for the obfuscated AndroidAsync websocket library (an AAR only) the GetSocial SDK uses, on Java-WebSocket: called members only. */
package a.a.c;

/** The handshake request: the address to open. */
public class j {
    final String uri;

    public j(String uri) {
        this.uri = uri;
    }
}
