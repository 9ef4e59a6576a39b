/*
 * Turns the outcome of a game request dialog into arguments for FacebookSession.setGameArgs: a
 * request id, recipient ids, a status code and a message. Success and cancel pass status -1 with
 * an empty message. An error passes status 1 with the exception's text.
 */
package com.solvelix.adventuresmash;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

import java.util.List;

/**
 * Forwards every game request dialog outcome to FacebookSession.setGameArgs exactly once, always with
 * true as the last argument.
 */
class RequestDialogCallback implements FacebookCallback<GameRequestDialog.Result> {
    final GameRequestTask owner;

    RequestDialogCallback(GameRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(GameRequestDialog.Result result) {
        this.handleResult(result);
    }

    /**
     * A null result, recipient list or request id becomes an empty array or empty string, so
     * handleResult never passes null to setGameArgs.
     */
    public void handleResult(GameRequestDialog.Result result) {
        if (result != null) {
            List<String> toList = result.getRequestRecipients();
            String[] recipients = toList != null ? toList.toArray(new String[0]) : null;
            if (recipients == null) {
                recipients = new String[0];
            }

            String requestId = result.getRequestId();
            if (requestId == null) {
                requestId = "";
            }

            FacebookSession.setGameArgs(requestId, recipients, -1, "", true);
        } else {
            FacebookSession.setGameArgs("", new String[0], -1, "", true);
        }

    }

    @Override
    public void onCancel() {
        FacebookSession.setGameArgs("", new String[0], -1, "", true);
    }

    @Override
    public void onError(FacebookException error) {
        FacebookSession.setGameArgs("", new String[0], 1, error.toString(), true);
    }
}
