/* Stand-in for the obfuscated AndroidAsync websocket library (an AAR only) the GetSocial SDK uses, on Java-WebSocket: called members only. */
package a.a;

public class al {
    /** Receives text frames. */
    public interface a_2 {
        void onStringAvailable(String text);
    }
}
