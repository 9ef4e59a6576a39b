/*
 * Connects a Unity game to the GetSocial Android SDK through one process-wide instance. Static
 * lifecycle hooks and most instance methods post their work to the main looper through a Handler,
 * so calls made from Unity's thread reach the SDK on the UI thread in the order they were posted.
 * The shared GetSocial reference is fetched in the posted work of _onResume, which also applies
 * Unity-specific setup. Most other methods dereference that reference, so a resume must have run
 * first. A few getters and registerInvitePlugin read it directly on the calling thread. Results
 * are adapted for Unity on the way back: saved JSON is unwrapped, referral data is turned into a
 * JSON array string, and invite plugins receive Base64 PNG text instead of a Bitmap.
 */
package im.getsocial.sdk.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.notification.NotificationCenter;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.rawdata.OnRawDataListener;
import im.getsocial.sdk.rawdata.RawData;
import im.getsocial.sdk.core.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitySDK {

  /**
   * Created eagerly when the class loads; the private constructor means getInstance always returns
   * this one object.
   */
  private static UnitySDK instance = new UnitySDK();

  /**
   * Bound to the main looper, so every runnable posted through runOnUiThread runs on the UI
   * thread, one at a time, in posting order.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());
  /**
   * Null until the first posted resume has run, then replaced on each later resume with whatever
   * GetSocial.getInstance returns.
   */
  GetSocial getSocialInstance;
  /**
   * Written only inside the synchronized block in authenticateGame; no shown code resets it, so
   * authentication is posted at most once per process.
   */
  boolean wasAuthenticateGameCalled;

  private UnitySDK() {
  }

  public static UnitySDK getInstance() {
    return instance;

  }

  //---------------------------------------------------
  // Android Lifecycle management
  //---------------------------------------------------

  public static void main(String[] args) {
  }

  /**
   * The static hooks let the Unity activity forward lifecycle events without holding the instance;
   * each one delegates to the singleton's protected counterpart.
   */
  public static void onPause() {
    getInstance()._onPause();
  }

  public static void onResume() {
    // The current activity is read when the call is made, not later when the posted work runs.
    getInstance()._onResume(UnityPlayer.currentActivity);
  }

  public static void onNewIntent(Intent intent) {
    getInstance()._onNewIntent(intent);
  }

  protected void _onPause() {
    runOnUiThread(new Runnable() {

      @Override public void run() {
        // A pause can arrive before any resume has set the reference, so a null reference is
        // skipped instead of dereferenced.
        if (getSocialInstance != null) {
          getSocialInstance.onPause();
        }

      }
    });
  }

  protected void _onResume(final Activity activity) {
    runOnUiThread(new Runnable() {

      @Override public void run() {
        // The reference is fetched again on every resume, and the Unity setup is reapplied each
        // time a non-null instance comes back.
        getSocialInstance = GetSocial.getInstance(UnityPlayer.currentActivity);
        if (getSocialInstance != null) {
          setupGetSocialForUnity();
          getSocialInstance.onResume(activity);
        }

      }
    });
  }

  protected void _onNewIntent(final Intent intent) {
    runOnUiThread(new Runnable() {

      @Override public void run() {
        // An intent that arrives before the first resume is dropped, not queued.
        if (getSocialInstance != null) {
          getSocialInstance.onNewIntent(intent);
        }
      }
    });
  }

  //---------------------------------------------------
  // GetSocial API
  //---------------------------------------------------

  public void authenticateGame(final String key, final GetSocial.OperationObserver observer) {
    // The flag is checked and set together on the calling thread, so only the first call posts
    // an authentication.
    boolean firstCall;
    synchronized (this) {
      firstCall = !wasAuthenticateGameCalled;
      wasAuthenticateGameCalled = true;
    }
    if(firstCall){
      runOnUiThread(new Runnable() {

        @Override public void run() {
          // Needs a prior resume to have set getSocialInstance, because this posted work
          // dereferences it without a check.
          getSocialInstance.authenticateGame(key, observer);
          setupGetSocialForUnity();

          // Replays the activity's launch intent. _onNewIntent posts a new runnable, so the intent
          // is handled on a later pass of the looper, after this runnable and any work already
          // queued.
          _onNewIntent(UnityPlayer.currentActivity.getIntent());
        }
      });
    }
  }

  public void getLastSave(final GetSocial.OperationObserver observer) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        // Unwraps the save: the caller's observer gets only the "data" field. For example,
        // {"data":"level=3"} yields "level=3", while malformed JSON or a missing "data" key makes
        // getString or the parser throw, which is reported as onFailure.
        getSocialInstance.getLastSave(new GetSocial.OperationObserver() {
          @Override public void onSuccess(String jsonData) {
            try {
              JSONObject jsonObject = new JSONObject(jsonData);
              observer.onSuccess(jsonObject.getString("data"));
            } catch (JSONException jsonException) {
              observer.onFailure();
            }
          }

          @Override public void onFailure() {
            observer.onFailure();
          }
        });
      }
    });
  }

  /**
   * Fire-and-forget; the caller gets no result or error.
   */
  public void save(final String state) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.save(state);
      }
    });
  }

  public void setOnLayerStateChangeListener(final GetSocial.OnLayerStateChangeListener listener) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.setOnLayerStateChangeListener(listener);
      }
    });
  }

  public void setOnInviteFriendsListener(final GetSocial.InviteFriendsListener listener) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.setInviteFriendsListener(listener);
      }
    });
  }

  public void setOnNotificationsChangeListener(final GetSocial.OnNotificationsChangeListener listener) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.setOnNotificationsChangeListener(listener);
      }
    });
  }

  public void setOnLoginRequestListener(final GetSocial.OnLoginRequestListener listener) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.setOnLoginRequestListener(listener);
      }
    });
  }

  public void open(final int viewType) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.open(viewType);
      }
    });
  }

  public void open(final int viewType, final Map<String, String> properties) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.open(viewType, properties);
      }
    });
  }

  public void close() {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.close();
      }
    });
  }

  /**
   * Read at once on the calling thread rather than posted, so it can run before earlier posted
   * calls, such as a pending authentication, have taken effect.
   */
  public boolean isUserAuthenticated() {
    return getSocialInstance.isUserAuthenticated();
  }

  public boolean isGameAuthenticated() {
    return getSocialInstance.isGameAuthenticated();
  }

  public void postActivity(final String text, final byte[] imageData,
                           final String buttonText, final String action,
                           final String tags, final GetSocial.OperationObserver observer) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.postActivity(text, imageData, buttonText, action, tags, observer);
      }
    });
  }

  public void setOnActivityActionClickListener(final GetSocial.OnActivityActionClickListener listener) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.setOnActivityActionClickListener(listener);
      }
    });
  }

  public void setOnGameAvatarClickHandler(final GetSocial.OnGameAvatarClickHandler handler) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.setOnGameAvatarClickHandler(handler);
      }
    });
  }

  public void setOnUserAvatarClickHandler(final GetSocial.OnUserAvatarClickHandler handler) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.setOnUserAvatarClickHandler(handler);
      }
    });
  }

  public void setOnInviteButtonClickListener(final GetSocial.OnInviteButtonClickListener listener) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.setOnInviteButtonClickListener(listener);
      }
    });
  }

  public void setOnUserGeneratedContentListener(final GetSocial.OnUserGeneratedContentListener listener) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.setOnUserGeneratedContentListener(listener);
      }
    });
  }

  public void setOnReferralDataReceivedListener(final OnReferralDataReceivedListener listener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Forwards the referral data to Unity as a JSON array string
        GetSocial.OnReferralDataReceivedListener onReferralDataReceivedListener = new GetSocial.OnReferralDataReceivedListener() {
          @Override
          public void onReferralDataReceived(List<Map<String, String>> referralDataList) {
            JSONArray jsonArray = new JSONArray();

            for (Map<String, String> referralData : referralDataList) {
              jsonArray.put(new JSONObject(referralData));
            }

            listener.onReferralDataReceived(jsonArray.toString());
          }
        };

        getSocialInstance.setOnReferralDataReceivedListener(onReferralDataReceivedListener);
      }
    });
  }

  public void registerInvitePlugin(String providerName, UnityInvitePlugin unityInvitePlugin) {
    // Not posted: the plugin is registered on the calling thread, so getSocialInstance must
    // already be set when this is called.
    getSocialInstance.registerPlugin(providerName, new InvitePluginAdapter(unityInvitePlugin));
  }

  public void verifyUserIdentity(final String providerId, final Map<String, String> userIdentity,
                                 final AuthPlugin.VerifyIdentityObserver observer) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.verifyUserIdentity(providerId, userIdentity, observer);
      }
    });
  }

  public void clearUserIdentity(final String providerId, final Map<String, String> userIdentity,
                                final AuthPlugin.ClearIdentityObserver observer) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.clearUserIdentity(providerId, userIdentity, observer);
      }
    });
  }

  public GetSocial.UserIdentityObserver.UserIdentity getAuthenticatedUser() {
    return getSocialInstance.getUserIdentity();
  }

  public String getLanguage() {
    return getSocialInstance.getLanguage();
  }

  public void setLanguage(final String language) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        getSocialInstance.setLanguage(language);
      }
    });
  }

  public Configuration getConfiguration() {
    return getSocialInstance.getConfiguration();
  }

  public int getNumberOfUnreadNotifications() {
    // Reads the NotificationCenter singleton and does not touch getSocialInstance.
    return NotificationCenter.getInstance().getNumberOfUnreadNotifications();
  }

  public int getNumberOfUnreadConversations() {
    return NotificationCenter.getInstance().getNumberOfUnreadConversations();
  }

  public boolean isChatEnabled() {
    return getSocialInstance.isChatEnabled();
  }

  public String[] getSupportedInviteProviders() {
    return getSocialInstance.getSupportedInviteProviders();
  }

  public void inviteFriendsUsingProvider(final String providerId, final String subject, final String text,
                                         final byte[] imageData, final String referralDataJSON) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        // A null image gives a null bitmap; bytes that Android cannot decode also give null from
        // decodeByteArray.
        final Bitmap bitmap = imageData == null ? null : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

        Map<String, String> referralData = null;

        try {
          // If the JSON fails to parse, the exception is swallowed and referralData stays null, so
          // the invite is still sent.
          referralData = Utilities.jsonObjectToMap(referralDataJSON == null ? null : new JSONObject(referralDataJSON));
        } catch (JSONException e) {
          // invalid referral data is sent as null
        }

        getSocialInstance.inviteFriendsUsingProvider(providerId, subject, text, bitmap, referralData);
      }
    });
  }

  public void getLeaderboard(final String leaderboardId, final OnRawDataListener observer) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        RawData.getLeaderboard(leaderboardId, observer);
      }
    });
  }

  public void getLeaderboards(final List<String> leaderboardIds, final OnRawDataListener observer) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        // Copying into a HashSet drops duplicate ids and does not keep the caller's list order.
        RawData.getLeaderboards(new HashSet<String>(leaderboardIds), observer);
      }
    });
  }

  public void getLeaderboards(final int offset, final int limit, final OnRawDataListener observer) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        RawData.getLeaderboards(offset, limit, observer);
      }
    });
  }

  public void getLeaderboardScores(final String leaderboardId, final int offset, final int limit,
                                   final int scoreType, final OnRawDataListener observer) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        RawData.getLeaderboardScores(leaderboardId, offset, limit, scoreType, observer);
      }
    });
  }

  public void submitLeaderboardScore(final String leaderboardId, final int score, final SubmitLeaderboardScoreListener listener) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        // The SDK result is forwarded as-is on success; on failure the exception message is logged
        // before the listener is told.
        getSocialInstance.submitLeaderboardScore(leaderboardId, score, new GetSocial.OnOperationResultListener<Integer>() {
          @Override
          public void onSuccess(Integer argument) {
            listener.onSuccess(argument);
          }

          @Override
          public void onFailure(Exception e) {
            Log.e(e.getMessage());
            listener.onFailure(e);
          }
        });
      }
    });
  }

  /**
   * Tags analytics as coming from Unity and sets the configuration's layer type to 2. It is called
   * only from posted runnables, after a non-null getSocialInstance has been assigned.
   */
  final void setupGetSocialForUnity() {
    Analytics.sdk = Analytics.Sdk.Unity;
    getSocialInstance.getConfiguration()
      .setLayerType(2);
  }

  //---------------------------------------------------
  // Utils
  //---------------------------------------------------

  private void runOnUiThread(Runnable runnable) {
    // Always posts, even when the caller is already on the main thread, so the work runs after the
    // current message and keeps posting order instead of running inline.
    uiHandler.post(runnable);
  }

  //---------------------------------------------------
  // UnityInvitePlugin adapter
  //---------------------------------------------------
  class InvitePluginAdapter extends InvitePlugin {

    /**
     * The Unity-side plugin that receives every invite and availability query made through this
     * adapter.
     */
    UnityInvitePlugin unityInvitePlugin;

    public InvitePluginAdapter(UnityInvitePlugin unityPlugin) {
      this.unityInvitePlugin = unityPlugin;
    }

    @Override public void inviteFriends(final Context context, final String subject, final String text, final String imageUrl,
                                        final Bitmap imageBitmap, final InvitePlugin.InviteFriendsObserver observer) {
      // The invite is posted again to the UI thread. The bitmap is encoded as PNG at quality 100
      // and then Base64, and an empty string is passed when there is no bitmap, so Unity always
      // receives a non-null string.
      runOnUiThread(new Runnable() {
        @Override public void run() {
          String base64ImageData = imageBitmap != null ? Utilities.encodeBitmapToBase64(imageBitmap, Bitmap.CompressFormat.PNG, 100) : "";

          unityInvitePlugin.inviteFriends(context, subject, text, base64ImageData, observer);

        }
      });
    }

    /**
     * Answered synchronously on the caller's thread by the wrapped Unity plugin, with no posting.
     */
    @Override public boolean isAvailableForDevice(Context context) {
      return unityInvitePlugin.isAvailableForDevice(context);
    }
  }

}
