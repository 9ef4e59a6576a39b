package im.getsocial.sdk.core.callback;

/**
 * Outcome of an SDK call that returns no value.
 */
public interface OperationVoidCallback {
    void onSuccess();

    void onFailure(Exception exception);
}
