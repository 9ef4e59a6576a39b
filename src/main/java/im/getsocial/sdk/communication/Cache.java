/*
 * Keeps HTTP responses in an SQLite table keyed by URL and request body, and moves bodies above
 * 2048 bytes to files in the app cache directory. Reads and writes go through one queue of Action
 * objects that a single worker thread drains: cache and purge enqueue and return at once, while
 * has, retrieve and prune block the caller until the worker marks their action executed. The
 * worker reorders the queue so a pending retrieve runs right after the latest matching write, and
 * it skips writes that a later write overrides. A second thread loops forever: it runs the refetch
 * requests built by the last prune, sleeps, and queues another prune.
 */
package im.getsocial.sdk.communication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.core.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cache {

  private static final String LOG_TAG = "Cache";

  /**
   * Responses longer than this many bytes go to a file and only the file name is stored in the
   * row; a body of exactly 2048 bytes stays inline.
   */
  private static final int SQLITE_RESPONSE_BODY_SIZE_LIMIT = 2048;

  /**
   * An existing database whose stored version is below this is deleted and rebuilt empty, see
   * initializeDatabase.
   */
  private static final int DATABASE_VERSION = 12;

  private static final String DATABASE_NAME = "GetSocialCache";

  /**
   * Default lifetime of an entry, 604800 seconds or seven days, used when the response carries no
   * numeric ttl.
   */
  protected static long TTL_DEFAULT_VALUE = 60 * 60 * 24 * 7; // seconds

  /**
   * Pause between pruning passes, 10000 ms, which the log shows as 10 seconds.
   */
  protected static long TTL_PRUNER_INTERVAL = 10 * 1000; // milliseconds

  /**
   * When true, an existing database is rebuilt on every start, whatever its version.
   */
  protected static boolean IS_TESTING = false;

  private static Cache singleton;

  private Context applicationContext;

  private SQLiteDatabase sqliteDatabase;

  /**
   * Pending work, shared by callers and the worker thread; the list is also the monitor used for
   * queue changes and wakeups.
   */
  List<Action> actions = new ArrayList<Action>();

  /**
   * Index from which the worker resumes scanning for a RETRIEVE; entries before it have already
   * been scanned and are not RETRIEVEs. Every removal below it lowers it by one.
   */
  int offset = 0;

  /**
   * Refetch requests built by the last prune and run by the pruning thread; each prune clears the
   * list before refilling it.
   */
  List<GetSocialCommunication> communications = new ArrayList<GetSocialCommunication>();

  /**
   * Creates the instance on first call and keeps the first context given; later contexts are
   * ignored.
   */
  public static Cache getInstance(final Context context) {
    if (singleton == null) {
      singleton = new Cache(context);
    }
    return singleton;
  }

  /**
   * Returns null until getInstance(Context) has run.
   */
  public static Cache getInstance() {
    return singleton;
  }

  public static boolean isInitialized() {
    return singleton != null;
  }

  /**
   * Formats now plus the given seconds as local time with zero-padded fields, most significant
   * first, so stored values compare in time order as text; with 0 it gives the current moment that
   * prune compares against.
   */
  private static String getExpirationTimestamp(long seconds) {
    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    return simpleDateFormat.format(new Date(System.currentTimeMillis() + seconds * 1000));
  }

  /**
   * A null request body matches an empty one, just as rows store null bodies as empty strings.
   */
  private static boolean isSameEntry(final Action a, final Action b) {
    return a.url.equals(b.url)
        && (a.requestBody != null ? a.requestBody : "").equals(b.requestBody != null ? b.requestBody : "");
  }

  /**
   * Thrown to retrieve callers when no row exists or the row's file can't be read.
   */
  public static class NoSuchEntryException extends RuntimeException {
  }

  /**
   * The database is opened before the worker and pruning threads start, since both reach it
   * through queued actions.
   */
  private Cache(final Context applicationContext) {
    Log.i(LOG_TAG, "Instatiating cache");
    this.applicationContext = applicationContext;
    initializeDatabase();
    initializeWorker();
    initializePruning();
  }

  private void initializeDatabase() {

    final File databaseFile = applicationContext.getDatabasePath(DATABASE_NAME);
    // Creates the parent folder so that opening or creating the file can succeed on a fresh
    // install.
    databaseFile.getParentFile().mkdirs();

    if (!databaseFile.exists()) {
      createDatabase(databaseFile);
    } else {

      sqliteDatabase = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

      int version = sqliteDatabase.getVersion();

      // Upgrading means deleting: every cached entry is lost and the table is recreated at the
      // current version.
      if (version < DATABASE_VERSION || IS_TESTING) {
        updateDatabase(databaseFile, version, DATABASE_VERSION);
      }

    }
  }

  private void createDatabase(File databaseFile) {

    Log.i(LOG_TAG, "Creating \"" + DATABASE_NAME + "\" database, version " + DATABASE_VERSION + ".");

    sqliteDatabase = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);

    // The primary key on url and requestBody is what lets cache() replace an earlier row for the
    // same request.
    sqliteDatabase.execSQL("CREATE TABLE `cache` ( "
        + "`url` TEXT, "
        + "`requestBody` TEXT, "
        + "`responseIsFile` INTEGER, "
        + "`response` TEXT, "
        + "`expires` DATETIME, "
        + "PRIMARY KEY (`url`, `requestBody`)"
        + ")");

    sqliteDatabase.setVersion(DATABASE_VERSION);
  }

  private void updateDatabase(File databaseFile, int oldVersion, int newVersion) {

    Log.i(LOG_TAG, "Updating \"" + DATABASE_NAME + "\" database, oldVersion: " + oldVersion + ", newVersion: " + newVersion + ".");

    // The handle is closed before the file is deleted, and createDatabase then reopens a new one.
    sqliteDatabase.close();
    databaseFile.delete();
    createDatabase(databaseFile);
  }

  private void initializeWorker() {
    // The only consumer of the action queue; each pass takes at most one write and one RETRIEVE
    // under the lock.
    new Thread() {

      @Override
      public void run() {
        while (true) {

          // Slot 0 holds a write or the head action and slot 1 a RETRIEVE; both run after the lock
          // is released, so callers can keep enqueuing meanwhile.
          final Action[] actionsToExecute = new Action[2];
          final boolean wasLastActionChanged;

          synchronized (actions) {

            // Sleeps until addAction notifies on the list.
            if (actions.size() == 0) {
              try {
                actions.wait();
              } catch (InterruptedException e) {
                throw new RuntimeException(e);
              }
            }

            {
              int size = actions.size();

              // attempt to find cache actions to cancel out a following retrieve
              while (offset < size) {
                if (actions.get(offset).action == RETRIEVE) {
                  actionsToExecute[1] = actions.remove(offset);

                  // Walks back from the RETRIEVE, so the nearest earlier CACHE or PURGE for the
                  // same url runs just before it and older ones are dropped without running.
                  // Matching is by url and request body. Example: [CACHE a, CACHE b, CACHE a, RETRIEVE a] with
                  // offset 0 runs the CACHE a from index 2 and then the RETRIEVE, drops index 0,
                  // and leaves [CACHE b] with offset 1.
                  for (int i = offset - 1; i >= 0; i--) {
                    if (isSameEntry(actions.get(i), actionsToExecute[1])
                        && (actions.get(i).action == CACHE || actions.get(i).action == PURGE)) {
                      if (actionsToExecute[0] == null) {
                        actionsToExecute[0] = actions.remove(i);
                        offset--;
                      } else {
                        actions.remove(i);
                        offset--;
                      }

                    }
                  }
                  break;
                }
                offset++;
              }

              // No RETRIEVE was pending, so the head is taken; offset, which now equals the old
              // size, drops to the new size.
              if (actionsToExecute[1] == null) {

                actionsToExecute[0] = actions.remove(0);
                offset--;

                boolean wasLastActionChangedTemp = false;

                // A CACHE or PURGE at the head is skipped when the next queued action for the same
                // url and request body is another CACHE or PURGE, since that one overwrites it. A HAS or RETRIEVE
                // for that url in between keeps it running.
                if (actionsToExecute[0].action == CACHE || actionsToExecute[0].action == PURGE) {
                  size = actions.size();
                  go: {
                    for (int i = 0; i < size; i++) {
                      if (isSameEntry(actions.get(i), actionsToExecute[0])) {
                        if (actions.get(i).action == CACHE || actions.get(i).action == PURGE) {
                          wasLastActionChangedTemp = true;
                        }

                        break go;
                      }
                    }
                  }
                }

                // When true, execute marks the head action done without touching the database.
                wasLastActionChanged = wasLastActionChangedTemp;

              } else {
                // A write paired with a RETRIEVE always runs, because the retrieve must see its
                // result.
                wasLastActionChanged = false;
              }
            }
          }

          // The write runs before the read, so a retrieve sees the value queued before it.
          execute(actionsToExecute[0], wasLastActionChanged);
          execute(actionsToExecute[1], false);
        }
      }

    }.start();
  }

  /**
   * Runs the action unless skip is set, then flags it executed and wakes any caller waiting on it;
   * skipped actions wake their waiters too.
   */
  final void execute(final Action action, final boolean skip) {
    if (action != null) {
      synchronized (action) {
        if (!skip) {
          switch (action.action) {
            case CACHE:
              cache(action);
              break;
            case PURGE:
              purge(action);
              break;
            case HAS:
              has(action);
              break;
            case RETRIEVE:
              retrieve(action);
              break;
            case PRUNE:
              prune(action);
              break;
          }
        }
        action.executed = true;
        action.notify();
      }
    }
  }

  private void addAction(final Action action) {
    synchronized (actions) {
      actions.add(action);
      actions.notify();
    }
  }

  /**
   * Blocks until the worker has executed the action. The executed flag is checked under the
   * action's lock, so if the worker finishes before the wait begins, the caller does not wait
   * forever.
   */
  private void addAndWaitForAction(final Action action) {
    addAction(action);

    synchronized (action) {
      if (!action.executed) {
        try {

          action.wait();

        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  /**
   * Queues the communication's response for storage and returns without waiting.
   */
  public void cache(final Communication communication) {
    addAction(new Action(CACHE, communication.getUrl(), communication.getRequestBody(), communication.getResponseBody()));
  }

  public void cache(final String url, final String requestBody, final byte[] responseBody) {
    addAction(new Action(CACHE, url, requestBody, responseBody));
  }

  /**
   * Does nothing when there is no response data. Example: a 3000-byte body is written to a file
   * named by the decimal hash of url plus requestBody, and the row then holds that name's bytes
   * with responseIsFile set; if the file write fails, nothing is stored.
   */
  private void cache(final Action action) {
    if (action.responseData != null) {

      String fileName = null;

      if (action.responseData.length > SQLITE_RESPONSE_BODY_SIZE_LIMIT) {

        fileName = Integer.toString((action.url + action.requestBody).hashCode());
        File cacheFile = new File(applicationContext.getCacheDir(), fileName);

        try {
          Utilities.writeStream(new FileOutputStream(cacheFile), action.responseData);
        } catch (IOException e) {
          Log.w(LOG_TAG, "Unable to write cache file!");
          return;
        }
      }

      ContentValues values = new ContentValues();
      values.put("url", action.url);
      values.put("requestBody", action.requestBody != null ? action.requestBody : "");
      values.put("responseIsFile", fileName != null);
      values.put("response", fileName != null ? fileName.getBytes() : action.responseData);
      // The entry expires at now plus the action's ttl in seconds.
      values.put("expires", getExpirationTimestamp(action.ttl));
      sqliteDatabase.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);

      // API responses also have their embedded objects cached one by one: each member of a data
      // object, or each element of a data array, is stored under the API base plus its uri, with
      // an empty request body.
      if (action.url.startsWith(GetSocial.API)) {
        try {

          final JSONObject dataObject = new JSONObject(new String(action.responseData)).optJSONObject("data");

          if (dataObject != null) {

            final Iterator<String> keys = dataObject.keys();

            while (keys.hasNext()) {
              final String key = keys.next();
              // A member that isn't an object or lacks a uri is skipped, and the remaining members
              // are still cached.
              try {
                final JSONObject responseObject = dataObject.getJSONObject(key);
                // This enqueues a new CACHE action that the worker handles later, so these entries
                // are not written before this method returns.
                cache(GetSocial.API + responseObject.getString("uri"), "", responseObject.toString().getBytes());
              } catch (JSONException e) {
              }
            }

          } else {

            final JSONArray dataArray = new JSONObject(new String(action.responseData)).optJSONArray("data");

            if (dataArray != null) {

              final int length = dataArray.length();

              // Unlike the object case, a bad element throws to the outer catch, and the remaining
              // elements are not cached.
              for (int i = 0; i < length; i++) {
                final JSONObject responseObject = dataArray.getJSONObject(i);
                cache(GetSocial.API + responseObject.getString("uri"), "", responseObject.toString().getBytes());
              }

            }

          }
        } catch (JSONException e) {
        }
      }
    }
  }

  /**
   * Queues removal of the row for this url and body, and returns without waiting.
   */
  public void purge(final String url, final String requestBody) {
    addAction(new Action(PURGE, url, requestBody, null));
  }

  private void purge(final Action action) {
    sqliteDatabase.execSQL("DELETE FROM `cache` WHERE `url` = ? AND `requestBody` = ?", new String[] { action.url, action.requestBody != null ? action.requestBody : "" });
  }

  /**
   * Blocks until the worker has checked. The worker signals a hit by setting an empty byte array,
   * so a present row reports true.
   */
  public boolean has(final String url, final String requestBody) {
    final Action action = new Action(HAS, url, requestBody, null);
    addAndWaitForAction(action);
    return action.responseData != null;
  }

  /**
   * A row that points at a missing file counts as absent; the expiry time is not checked.
   */
  private void has(final Action action) {
    boolean doesExist = false;

    Cursor cursor = sqliteDatabase.rawQuery("SELECT `responseIsFile`, `response` FROM `cache` WHERE `url` = ? AND `requestBody` = ?", new String[] { action.url, action.requestBody != null ? action.requestBody : "" });

    if (cursor.moveToNext()) {
      if (cursor.getInt(cursor.getColumnIndex("responseIsFile")) != 0) {
        doesExist = new File(applicationContext.getCacheDir(), new String(cursor.getBlob(cursor.getColumnIndex("response")))).exists();
      } else {
        doesExist = true;
      }
    }

    cursor.close();
    if (doesExist) {
      action.responseData = new byte[0];
    }
  }

  public byte[] retrieve(final Communication communication) {
    return retrieve(communication.getUrl(), communication.getRequestBody());
  }

  /**
   * Blocks until the worker has looked up the row, then rethrows its NoSuchEntryException in the
   * calling thread. The lookup ignores expires, so expired rows are still returned until prune
   * handles them.
   */
  public byte[] retrieve(final String url, final String requestBody) {
    final Action action = new Action(RETRIEVE, url, requestBody, null);
    addAndWaitForAction(action);
    if (action.exception != null) {
      throw action.exception;
    } else {
      return action.responseData;
    }
  }

  /**
   * If a file row's file can't be read, the row is deleted and reported as missing, so later calls
   * see a plain miss.
   */
  private void retrieve(final Action action) {
    byte[] responseData = null;

    Cursor cursor = sqliteDatabase.rawQuery("SELECT `responseIsFile`, `response` FROM `cache` WHERE `url` = ? AND `requestBody` = ?", new String[] { action.url, action.requestBody != null ? action.requestBody : "" });

    if (cursor.moveToNext()) {
      if (cursor.getInt(cursor.getColumnIndex("responseIsFile")) == 1) {
        try {
          File resourceFile = new File(applicationContext.getCacheDir(), new String(cursor.getBlob(cursor.getColumnIndex("response"))));
          FileInputStream inputStream = new FileInputStream(resourceFile);
          responseData = Utilities.readStream(inputStream);
          inputStream.close();
        } catch (Exception e) {
          cursor.close();
          sqliteDatabase.execSQL("DELETE FROM `cache` WHERE `url` = ? AND `requestBody` = ?", new String[] { action.url, action.requestBody != null ? action.requestBody : "" });
          action.exception = new NoSuchEntryException();
          return;
        }
      } else {
        responseData = cursor.getBlob(cursor.getColumnIndex("response"));
      }
      cursor.close();
      action.responseData = responseData;
    } else {
      cursor.close();
      action.exception = new NoSuchEntryException();
    }
  }

  /**
   * Queues a prune and waits for it. The expired rows it finds become refetch requests, which the
   * pruning thread runs afterwards.
   */
  final void prune() {
    addAndWaitForAction(new Action(PRUNE, "", null, null));
  }

  /**
   * Expired rows whose path maps to a resource type through ResourceFactory are queued for
   * refetch, and all other expired rows are queued for purge. Matched rows are not deleted, so
   * they count as expired again on the next pass until a refetch replaces them.
   */
  private void prune(final Action action) {
    Log.d(LOG_TAG, "Pruning is now running");
    communications.clear();

    final Cursor cursor = sqliteDatabase.rawQuery("SELECT `url`, `requestBody`, `expires` FROM `cache` WHERE `expires` < ?", new String[] { getExpirationTimestamp(0) });

    Log.d(LOG_TAG, "Pruning found " + cursor.getCount() + " expired URLs");

    while (cursor.moveToNext()) {
      final String url = cursor.getString(cursor.getColumnIndex("url"));
      final String requestBody = cursor.getString(cursor.getColumnIndex("requestBody"));
      // Strips the API base so the path can be matched to a resource type.
      final String resourceUrl = url.replaceFirst(GetSocial.API, "");
      final Class type = ResourceFactory.getType(resourceUrl);

      if (type != null) {
        Log.d(LOG_TAG, "Pruning is updating a referenced URL " + resourceUrl);
        communications.add(createCommunication(type, resourceUrl, requestBody));
      } else {
        Log.d(LOG_TAG, "Pruning is deleting a not referenced URL " + resourceUrl);
        purge(url, requestBody);
      }
    }

    cursor.close();
  }

  /**
   * Builds a READ request with preferCache off, so Communication.run tries the network first and,
   * on a 200, caches the response again with a new expiry.
   */
  private GetSocialCommunication createCommunication(final Class<? extends Resource> resourceType, final String url, final String requestBody) {
    final GetSocialCommunication communication = new GetSocialCommunication(url);
    communication.setRequestBody(requestBody);
    communication.setOperation(GetSocialCommunication.Operation.READ);
    communication.setPreferCache(false);
    communication.setObserver(new CommunicationObserver(false) {

      @Override
      protected void onFailure(Communication communication) {
      }

      @Override
      protected void onComplete(Communication communication) {
        // Reflectively builds a ResourceFactory from the type and the response JSON and takes its
        // first item; any failure is ignored.
        try {
          ResourceFactory.class.getConstructor(Class.class, JSONObject.class).newInstance(resourceType, communication.getResponseBodyAsJSONObject()).get(0);
        } catch (Exception e) {
        }
      }
    });
    return communication;
  }

  private void initializePruning() {
    // Each loop runs the requests from the previous prune, sleeps for the interval, then prunes
    // synchronously. The first pass therefore finds the list empty, and the results of each prune
    // run at the start of the next loop.
    new Thread() {

      @Override
      public void run() {
        while (true) {
          try {

            for (GetSocialCommunication communication : communications) {
              communication.run();
            }

            Log.d(LOG_TAG, "Pruning finished, waiting for the next season (" + TTL_PRUNER_INTERVAL / 1000 + " seconds)");
          } catch (Exception e) {
            Log.d(LOG_TAG, e, "Pruning has encountered an error, waiting for the next season (" + TTL_PRUNER_INTERVAL / 1000 + " seconds)");
          }

          try {
            Thread.sleep(TTL_PRUNER_INTERVAL);
          } catch (InterruptedException e) {
          }
          prune();
        }
      }
    }.start();
  }

  /**
   * Action kinds; CACHE and PURGE are the writes that the worker may pair with a RETRIEVE or skip.
   */
  private static final int CACHE = 1, PURGE = 2, HAS = 3, RETRIEVE = 4, PRUNE = 5;

  /**
   * One queued request together with its result; caller and worker hand it over by synchronizing
   * on the object itself.
   */
  class Action {
    int action;
    String url;
    private String requestBody;
    private byte[] responseData;
    private RuntimeException exception;
    /**
     * Set under the action's lock and checked by waiters before they wait.
     */
    private volatile boolean executed;
    /**
     * Seconds the entry stays fresh; only CACHE uses it.
     */
    private long ttl;

    /**
     * For API URLs with a body, ttl comes from a top-level numeric ttl field in the JSON; a
     * missing field or a non-JSON body gives the seven-day default.
     */
    private Action(final int action, final String url, final String requestBody, final byte[] responseData) {
      this.action = action;
      this.url = url;
      this.requestBody = requestBody;
      this.responseData = responseData;
      if (url != null && url.startsWith(GetSocial.API) && responseData != null) {
        try {
          ttl = new JSONObject(new String(this.responseData)).optLong("ttl", TTL_DEFAULT_VALUE);
        } catch (JSONException e) {
          ttl = TTL_DEFAULT_VALUE;
        }
      } else {
        ttl = TTL_DEFAULT_VALUE;
      }
    }
  }
}
