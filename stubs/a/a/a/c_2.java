/* Stand-in for the obfuscated AndroidAsync websocket library (an AAR only) the GetSocial SDK uses, on Java-WebSocket: called members only. */
package a.a.a;

import a.a.ab;
import a.a.ad;

/** Receives binary frames. */
public interface c_2 {
    void onDataAvailable(ad emitter, ab data);
}
