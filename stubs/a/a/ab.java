/* Stand-in for the obfuscated AndroidAsync websocket library (an AAR only) the GetSocial SDK uses, on Java-WebSocket: called members only. */
package a.a;

/** A received binary frame. */
public class ab {
    private byte[] bytes;

    public ab(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] a() {
        return bytes;
    }

    public void g() {
        bytes = new byte[0];
    }
}
