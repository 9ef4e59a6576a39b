/*
 * Runs leaderboard requests and hands the raw response body, as a string, to an OnRawDataListener
 * instead of parsed objects. Each of the four methods fills an operation's request fields,
 * attaches an observer and queues the operation with OperationHandler. The observer checks the
 * HTTP status itself and routes to listener.onSuccess or listener.onFailure. Both callbacks read
 * the body from the operation's communication object, reached through the final local the
 * anonymous observer captures.
 */
package im.getsocial.sdk.rawdata;

import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.RawGetLeaderboard;
import im.getsocial.sdk.operations.RawGetLeaderboardScores;
import im.getsocial.sdk.operations.RawGetLeaderboardsByIds;
import im.getsocial.sdk.operations.RawGetLeaderboardsByLimit;

import java.util.Set;

public class RawData {

    /**
     * Requests a single leaderboard by id; the listener gets the body on an accepted status and
     * also gets it on failure.
     */
    public static void getLeaderboard(String leaderboardId, final OnRawDataListener listener) {
        final RawGetLeaderboard getLeaderboard = new RawGetLeaderboard();
        getLeaderboard.leaderboardId = leaderboardId;
        getLeaderboard.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Integer division by 200 gives 1 only for status codes 200 through 399; for
                // example, 404/200 is 2 and 199/200 is 0. Any other code is sent to onFailure, so
                // the listener still receives the body.
                if (getLeaderboard.communication.getApiResponseCode() / 200 == 1) {
                    listener.onSuccess(getLeaderboard.communication.getResponseBodyAsString());
                } else {
                    onFailure(operation);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // Both an operation failure and a rejected status code reach the listener through
                // this single path, with the response body as text.
                listener.onFailure(getLeaderboard.communication.getResponseBodyAsString());
            }
        });

        OperationHandler.getInstance().sendOperation(getLeaderboard);
    }

    /**
     * Same flow as getLeaderboard, for a set of ids sent in one request; the set is stored on the
     * operation as given.
     */
    public static void getLeaderboards(Set<String> leaderboardIds, final OnRawDataListener listener) {
        final RawGetLeaderboardsByIds getLeaderboardsByIds = new RawGetLeaderboardsByIds();
        getLeaderboardsByIds.leaderboardIds = leaderboardIds;
        getLeaderboardsByIds.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Same status rule as in getLeaderboard: codes 200 through 399 count as success.
                if (getLeaderboardsByIds.communication.getApiResponseCode() / 200 == 1) {
                    listener.onSuccess(getLeaderboardsByIds.communication.getResponseBodyAsString());
                } else {
                    onFailure(operation);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                listener.onFailure(getLeaderboardsByIds.communication.getResponseBodyAsString());
            }
        });

        OperationHandler.getInstance().sendOperation(getLeaderboardsByIds);
    }

    /**
     * Pages through leaderboards; offset and count are forwarded unchanged, and no range check
     * happens here.
     */
    public static void getLeaderboards(int offset, int count, final OnRawDataListener listener) {
        final RawGetLeaderboardsByLimit getLeaderboardsByLimit = new RawGetLeaderboardsByLimit();
        getLeaderboardsByLimit.offset = offset;
        getLeaderboardsByLimit.count = count;
        getLeaderboardsByLimit.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                if (getLeaderboardsByLimit.communication.getApiResponseCode() / 200 == 1) {
                    listener.onSuccess(getLeaderboardsByLimit.communication.getResponseBodyAsString());
                } else {
                    onFailure(operation);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                listener.onFailure(getLeaderboardsByLimit.communication.getResponseBodyAsString());
            }
        });

        OperationHandler.getInstance().sendOperation(getLeaderboardsByLimit);
    }

    /**
     * Fetches one page of a leaderboard's scores; scoreType is forwarded as a plain int, and the
     * values it accepts are not checked in this method.
     */
    public static void getLeaderboardScores(String leaderboardId, int offset, int count, int scoreType, final OnRawDataListener listener) {
        final RawGetLeaderboardScores getLeaderboardScores = new RawGetLeaderboardScores();
        getLeaderboardScores.leaderboardId = leaderboardId;
        getLeaderboardScores.offset = offset;
        getLeaderboardScores.count = count;
        getLeaderboardScores.scoreType = scoreType;
        getLeaderboardScores.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Same 200 through 399 acceptance as the other methods; other codes deliver the
                // body through listener.onFailure.
                if (getLeaderboardScores.communication.getApiResponseCode() / 200 == 1) {
                    listener.onSuccess(getLeaderboardScores.communication.getResponseBodyAsString());
                } else {
                    onFailure(operation);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                listener.onFailure(getLeaderboardScores.communication.getResponseBodyAsString());
            }
        });

        OperationHandler.getInstance().sendOperation(getLeaderboardScores);
    }
}
