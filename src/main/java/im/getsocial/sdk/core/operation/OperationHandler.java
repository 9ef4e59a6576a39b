package im.getsocial.sdk.core.operation;

import im.getsocial.sdk.core.Session;

/**
 * Runs operations. Each runs on the caller's thread; its requests go out on the main looper.
 */
public class OperationHandler {

    private static final OperationHandler instance = new OperationHandler();

    public static OperationHandler getInstance() {
        return instance;
    }

    public void execute(Operation operation) {
        operation.session = Session.getInstance();
        operation.execute();
    }
}
