/* Stand-in for the obfuscated AndroidAsync websocket library (an AAR only) the GetSocial SDK uses, on Java-WebSocket: called members only. */
package a.a.a;

/** Told when the socket has closed; the error is null on a clean close. */
public interface a_2 {
    void onCompleted(Exception error);
}
