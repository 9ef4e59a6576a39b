/* Stand-in for the obfuscated AndroidAsync websocket library (an AAR only) the GetSocial SDK uses, on Java-WebSocket: called members only. */
package a.a.b;

/** A pending connect that can be cancelled. */
public interface c_2<T> {
    boolean cancel(boolean mayInterrupt);
}
