/*
 * Keeps operations that could not be sent yet in an SQLite table and replays them later. queue
 * stores an operation's type number and serialized text as one row. flush runs on every
 * connectivity change and session entity change: on a new thread it reads every row, rebuilds each
 * operation from its type and text, passes it to the OperationHandler and then empties the table.
 * Inserts and flushes both hold the Queue's monitor, so they never interleave.
 */
package im.getsocial.sdk.operation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.operations.ReferralDataUrlUpdate;
import im.getsocial.sdk.operations.Save;
import im.getsocial.sdk.operations.TrackEvent;
import im.getsocial.sdk.operations.TrackInstall;
import im.getsocial.sdk.operations.TrackInvitesReceived;
import im.getsocial.sdk.operations.TrackInvitesSent;
import im.getsocial.sdk.operations.UploadAvatar;
import im.getsocial.sdk.operations.UserPushNotificationsCreate;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class Queue implements Internet.OnInternetIsConnectedChangedListener {
    /**
     * Stored in the SQLite file; a file with a lower version is deleted and recreated on startup,
     * losing its queued rows.
     */
    private static final int DATABASE_VERSION = 14;
    private static final String DATABASE_NAME = "GetSocialQueue";
    private static final String LOG_TAG = "Queue";

    private static Queue singleton;

    SQLiteDatabase sqliteDatabase;

    /**
     * The Context is used only by the first call; later calls return the existing instance.
     */
    public static Queue getInstance(Context context) {
        if (singleton == null)
            singleton = new Queue(context);

        return singleton;
    }

    /**
     * Returns null until the Context overload has run, which OperationHandler's worker does once
     * setContext is called.
     */
    public static Queue getInstance() {
        return singleton;
    }

    private Queue(Context context) {
        Log.i(LOG_TAG, "Initializing queue");

        File database = context.getDatabasePath(DATABASE_NAME);
        database.getParentFile().mkdirs();

        if (!database.exists())
            createDatabase(database);
        else {
            sqliteDatabase = SQLiteDatabase.openDatabase(database.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            int version = sqliteDatabase.getVersion();
            // Only older versions trigger the rebuild; an equal or newer stored version is opened
            // as is.
            if (version < DATABASE_VERSION)
                updateDatabase(database, version, DATABASE_VERSION);
        }

        Internet.addOnIsConnectedChangedListener(this);
        Session.addEntityChangedObserver(new EntityChangedObserver(false) {
            @Override protected void onEntityChanged(Session.Entity.Type type, Session.Entity before, Session.Entity after) {
                flush();
            }
        });
    }

    private void createDatabase(File database) {
        Log.i(LOG_TAG, "Creating \"%s\" database, version %s.", DATABASE_NAME, DATABASE_VERSION);

        sqliteDatabase = SQLiteDatabase.openDatabase(database.getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY);
        // One row per queued operation: its type number from QueueableOperation and its serialized
        // text.
        sqliteDatabase.execSQL("CREATE TABLE `queue` ( `operation` INTEGER, `data` TEXT )");
        sqliteDatabase.setVersion(DATABASE_VERSION);
    }

    private void updateDatabase(File database, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Updating \"%s\" database, oldVersion: %d, newVersion: %d.", DATABASE_NAME,
                oldVersion, newVersion);

        // Rebuilds instead of migrating: the old file and every queued row in it are discarded.
        sqliteDatabase.close();
        database.delete();
        createDatabase(database);
    }

    public synchronized void queue(QueueableOperation operation) {
        try {
            String query = "INSERT INTO `queue` (`operation`, `data`) VALUES (?, ?)";
            // The type number is bound as a string; the INTEGER column affinity stores it as a
            // number, which flush reads back with getInt.
            String[] parameters = { Integer.toString(operation.getOperationType()), operation.serialize() };

            Log.v(LOG_TAG, "INSERT INTO `queue` (`operation`, `data`) VALUES (" + Arrays.toString(parameters) + ")");

            sqliteDatabase.execSQL(query, parameters);
        } catch (JSONException e) {
            Log.e(e, e.getMessage());
        }
    }

    /**
     * The returned Cursor is open on the shared database; the caller must close it.
     */
    public synchronized Cursor query(int operation) {
        String query = "SELECT `data` FROM `queue` WHERE `operation` = ?";
        String[] parameters = { Integer.toString(operation) };

        return sqliteDatabase.rawQuery(query, parameters);
    }

    public void flush() {
        // Set by the flushing thread once it holds the Queue's monitor; guarded by its own monitor
        // for the wait below.
        final AtomicBoolean started = new AtomicBoolean();

        new Thread() {
            @Override
            public void run() {
                // Holding the Queue monitor here means no insert from queue can land between the
                // SELECT and the DELETE and be wiped unread.
                synchronized (Queue.this) {
                    synchronized (started) {
                        started.set(true);
                        started.notify();
                    }

                    Cursor cursor = sqliteDatabase.rawQuery("SELECT `operation`, `data` FROM `queue`", null);

                    while (cursor.moveToNext()) {
                        Class<? extends QueueableOperation> operationClass = null;

                        // Maps the stored number back to a class; types with no case here, such as
                        // AWARD_ACHIEVEMENT and SUBMIT_SCORE, fall to default.
                        switch (cursor.getInt(cursor.getColumnIndex("operation"))) {
                            case QueueableOperation.UPLOAD_AVATAR:
                                operationClass = UploadAvatar.class;
                                break;

                            case QueueableOperation.TRACK_EVENT:
                                operationClass = TrackEvent.class;
                                break;

                            case QueueableOperation.PUSH_NOTIFICATIONS:
                                operationClass = UserPushNotificationsCreate.class;
                                break;

                            case QueueableOperation.TRACK_INVITES_RECEIVED:
                                operationClass = TrackInvitesReceived.class;
                                break;

                            case QueueableOperation.TRACK_INVITES_SENT:
                                operationClass = TrackInvitesSent.class;
                                break;

                            case QueueableOperation.TRACK_INSTALL:
                                operationClass = TrackInstall.class;
                                break;

                            case QueueableOperation.REFERRAL_DATA_URL_UPDATE:
                                operationClass = ReferralDataUrlUpdate.class;
                                break;

                            case QueueableOperation.SAVE:
                                operationClass = Save.class;
                                break;

                            default:
                                Log.e(LOG_TAG, "Unknown queued operation");
                                // The row is skipped but still removed by the DELETE below.
                                continue;
                        }

                        try {
                            // newInstance needs a public no-argument constructor in each listed
                            // class; a failure there or in deserialize is logged and that row is
                            // dropped with the rest.
                            QueueableOperation operation = operationClass.newInstance();
                            operation.deserialize(cursor.getString(cursor.getColumnIndex("data")));

                            // Rebuilt operations go to OperationHandler's pending list, so they
                            // run later on its worker thread, not on this one.
                            OperationHandler.getInstance().sendOperation(operation);
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e, e.getMessage());
                        }
                    }

                    cursor.close();
                    // Empties the whole table, including rows that could not be rebuilt.
                    sqliteDatabase.execSQL("DELETE FROM `queue`");
                }
            }
        }.start();

        // flush returns only once the new thread holds the Queue monitor, so a queue call made
        // afterwards waits until this flush has deleted its rows, and the new row is kept for the
        // next flush.
        synchronized (started) {
            if (!started.get()) {
                try {
                    started.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    public void onInternetIsConnectedChanged(boolean isConnected) {
        flush();
    }
}
