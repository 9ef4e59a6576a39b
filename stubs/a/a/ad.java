/* Stand-in for the obfuscated AndroidAsync websocket library (an AAR only) the GetSocial SDK uses, on Java-WebSocket: called members only. */
package a.a;

/** The source a frame came from. */
public interface ad {
}
