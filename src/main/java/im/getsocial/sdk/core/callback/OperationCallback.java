package im.getsocial.sdk.core.callback;

/**
 * Outcome of an SDK call that returns a value.
 */
public interface OperationCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception exception);
}
