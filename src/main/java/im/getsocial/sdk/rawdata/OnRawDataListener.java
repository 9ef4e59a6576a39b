package im.getsocial.sdk.rawdata;

/**
 * Receives the raw JSON text of a response, or the body that came with a failure.
 */
public interface OnRawDataListener {
    void onSuccess(String rawData);

    void onFailure(String reason);
}
