/*
 * Gathers device, system, app and game details into one shared property map and sends them with
 * each analytics event. The constructor fills the map, stores the singleton, then registers
 * observers. Session changes refresh game, developer and user values and load the names of
 * disabled events. Bus observers pause and resume the interval measurements, turn error events
 * into "sdk_error" events, and time three start and stop pairs through IntervalEventObserver.
 * track merges the shared map with the per-event values, adds the engine name and a timestamp, and
 * queues the result as a TrackEvent operation.
 */
package im.getsocial.sdk.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.observers.EventObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.CheckUserInfo;
import im.getsocial.sdk.operations.TrackEvent;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.resources.EntityBasic;
import im.getsocial.sdk.resources.GameBasic;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.core.util.Log;
import im.getsocial.sdk.core.util.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects basic information about the client (device, system, app and game) and sends it
 * together with every tracked analytics event. Events disabled for the game are not sent.
 */

public class Analytics
{

	/**
	 * An enum describing the possible engines from which the SDK can be used
	 */

	public enum Sdk
	{
		Native,
		Air,
		Unity
	}

	/**
	 * Its name is sent as "gramble_sdk" with every event, so an engine wrapper has to set it
	 * before tracking to be reported as anything other than Native.
	 */
	public static Sdk sdk = Sdk.Native;
	private static Analytics singleton;
	private static final String DISTINCT_ID = "distinct_id";
	private static final String UNKNOWN = "UNKNOWN";
	private static final String LOG_TAG = "Analytics";

	private EventObserver errorEventObserver;
	private EventObserver activityEventObserver;

	/**
	* Properties added to every tracked event.
	*/
	Map<String,Object> persistentProperties;
	/**
	 * Holds event names the game reports as disabled; track also checks for the name "all", which
	 * blocks every event.
	 */
	Set<String> disabledEvents = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Filled only by addIntervalEventObserver during construction; the pause and resume handler
	 * walks this list to stop and restart every interval.
	 */
	List<IntervalEventObserver> intervalEventObservers = new ArrayList<IntervalEventObserver>();

	/**
	 * Returns null until getInstance(Context) or the constructor has run once.
	 */
	public static Analytics getInstance()
	{
		return singleton;
	}

	public static Analytics getInstance(Context context)
	{
		// The constructor stores itself in singleton, so the new instance does not need to be
		// assigned here.
		if(singleton == null) { new Analytics(context); }

		return singleton;
	}

	protected Analytics(Context context)
	{
		// Wrapped because session callbacks write to this map while track reads it.
		persistentProperties = Collections.synchronizedMap(new HashMap<String, Object>());

		initializePersistentProperties(context);

		// Set before the observers are registered, so an IntervalEventObserver that calls
		// Analytics.getInstance() from its stop callback never gets null.
		singleton = this;

		observeSession();
		observeEvents();
	}


	/** --------------------------------------------------------------------------------------------
	 * Init
	 * --------------------------------------------------------------------------------------------
	 */

	private void initializePersistentProperties(Context context)
	{
		// Random distinct id until a user is known
		persistentProperties.put(DISTINCT_ID, UUID.randomUUID().toString());

		// Summarize the system info
		persistentProperties.put("country", SystemInfo.getCountry(context));
		// The country and carrier values are stored as SystemInfo returns them, unlike the
		// capability flags below, which get a fallback.
		persistentProperties.put("carrier", SystemInfo.getCarrier(context));
		persistentProperties.put("gramble_sdk_version", GetSocial.VERSION);
		persistentProperties.put("manufacturer", SystemInfo.getManufacturer());
		persistentProperties.put("brand", SystemInfo.getBrand());
		persistentProperties.put("model", SystemInfo.getModel());
		persistentProperties.put("app_platform", SystemInfo.getOperatingSystemName());
		persistentProperties.put("os", SystemInfo.getOperatingSystemName());
		persistentProperties.put("os_version", SystemInfo.getOperatingSystemVersion());

		// Add the metrics
		DisplayMetrics displayMetrics = SystemInfo.getDisplayMetrics(context);

		persistentProperties.put("screen_dpi", displayMetrics.densityDpi);
		persistentProperties.put("screen_height", displayMetrics.heightPixels);
		persistentProperties.put("screen_width", displayMetrics.widthPixels);

		// A null from any of these checks is stored as the string "UNKNOWN", so each of these keys
		// is always present in the map.
		Object telephony = SystemInfo.hasTelephony(context);
		Boolean wifi = SystemInfo.hasWifiConnection(context);
		Boolean bluetooth = SystemInfo.hasBluetoothEnabled();
		Boolean nfc = SystemInfo.hasNfc(context);

		persistentProperties.put("telephony", (telephony == null ? UNKNOWN : telephony));
		persistentProperties.put("wifi", (wifi == null ? UNKNOWN : wifi));
		persistentProperties.put("bluetooth_enabled", (bluetooth == null ? UNKNOWN : bluetooth));
		persistentProperties.put("nfc", (nfc == null ? UNKNOWN : nfc));


		// App version is optional so put only when available
		PackageManager pm = context.getPackageManager();
		try
		{
			// If the package lookup fails, app_version is simply never added and events go out
			// without it.
			persistentProperties.put("app_version", pm.getPackageInfo(context.getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.w(LOG_TAG, "System information constructed with a context that apparently doesn't exist.");
		}

		// And for Bluetooth we might want the version
		// Only set on API level 8 and newer
		if (Build.VERSION.SDK_INT >= 8)
		{
			// The SDK_INT check comes first because FEATURE_BLUETOOTH_LE exists only from API 18.
			// Older devices therefore fall through to the classic check even if they have
			// low-energy hardware.
			if (Build.VERSION.SDK_INT >= 18 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				persistentProperties.put("bluetooth_version", "ble");
			}
			else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH))
			{
				persistentProperties.put("bluetooth_version", "classic");
			}
			else
			{
				persistentProperties.put("bluetooth_version", "none");
			}
		}
	}

	private void observeSession()
	{
		// Game changes reload the game metadata, and user changes replace the distinct id. Failed
		// lookups leave the current values as they are.
		Session.addEntityChangedObserver(new EntityChangedObserver(true)
		{
			@Override
			public void onEntityChanged(Session.Entity.Type entityType, Session.Entity previousEntity, Session.Entity currentEntity)
			{
				switch (entityType)
				{
					case GAME:

						// Refresh the game info
						CheckGameInfo checkGameInfo = new CheckGameInfo();

						checkGameInfo.setObserver(new OperationObserver(false)
						{
							@Override
							protected void onSuccess(OperationBase completedOperation)
							{
								GameBasic game = ((CheckGameInfo) completedOperation).game;
								EntityBasic developer = ((CheckGameInfo) completedOperation).developer;

								// Add game and developer info
								persistentProperties.put("app_id", game.getGuid());
								persistentProperties.put("app_name", game.getDisplayName());
								persistentProperties.put("app_developer_id", developer.getGuid());
								persistentProperties.put("app_developer_name", developer.getDisplayName());
								// The language codes are refreshed here, so they change only when
								// the game entity changes.
								persistentProperties.put("user_language", Localisation.getUserLanguageCode());
								persistentProperties.put("device_language", Localisation.getDeviceLanguageCode());

								JSONArray disabledEvents = game.getAnalyticsDisabledEvents();

								// Only put disabled events to the set if its not null
								if (disabledEvents != null)
								{
									int length = disabledEvents.length();

									for (int ii = 0; ii < length; ii++)
									{
										try
										{
											// Entries are added to the shared set, and a value
											// that cannot be read as a string is skipped. Nothing
											// in this class removes names, so they persist for the
											// life of the instance.
											Analytics.this.disabledEvents.add(disabledEvents.getString(ii));
										}
										catch (JSONException e) {/* Just ignore it */}
									}
								}
							}

							@Override
							protected void onFailure(OperationBase completedOperation)
							{
								// Do nothing on failures, we can still use our existing data
							}
						});

						OperationHandler.getInstance().sendOperation(checkGameInfo);

						break;
					case USER:

						if (currentEntity == null)
						{
							// If a user is logged out
							persistentProperties.remove(AuthPluginUtils.KEY_EXTERNAL_USER_ID);
							// On logout, the external user id is dropped and a fresh random id
							// takes over, so later events are not tied to the previous user.
							persistentProperties.put(DISTINCT_ID, UUID.randomUUID().toString());
						}
						else
						{
							CheckUserInfo checkUserInfo = new CheckUserInfo();

							checkUserInfo.setObserver(new OperationObserver(false)
							{
								@Override
								protected void onSuccess(OperationBase completedOperation)
								{
									// Use the user's id as the distinct id
									persistentProperties.put(DISTINCT_ID, ((CheckUserInfo) completedOperation).user.getEntityBasic().getGuid());
								}

								@Override
								protected void onFailure(OperationBase completedOperation)
								{
									// Do nothing on failures, just use the existing data
								}
							});

							OperationHandler.getInstance().sendOperation(checkUserInfo);
						}

						break;
					default:
						break;
				}

			}
		});
	}

	private void observeEvents()
	{
		/**
		 * Stop the running interval events when the activity pauses and restart them when it resumes
		 */
		activityEventObserver = new EventObserver(false)
		{
			@Override
			public void onReceive(Event.Type type, Object data)
			{
				switch (type)
				{
					case ACTIVITY_ON_PAUSE:

						for(IntervalEventObserver observer : intervalEventObservers) {

							// Storing stop()'s result means that on resume only the intervals
							// whose stop returned true are reset and started again.
							observer.intervalEvent.shouldRestart = observer.intervalEvent.stop();
						}

						break;
					case ACTIVITY_ON_RESUME:

						for(IntervalEventObserver observer : intervalEventObservers) {

							if (observer.intervalEvent.shouldRestart)
							{
								// Reset happens before start so the resumed interval is timed from
								// now, not from the paused one.
								observer.intervalEvent.reset();
								observer.intervalEvent.start();
							}
						}

						break;
					default:
						break;
				}
			}
		};

		errorEventObserver = new EventObserver(false)
		{
			@Override
			public void onReceive(Event.Type type, Object data)
			{
				// Only ErrorManager.AnalyticsBundle payloads are tracked; any other data on the
				// ERROR event is ignored.
				if (data instanceof ErrorManager.AnalyticsBundle)
				{
					ErrorManager.AnalyticsBundle bundle = (ErrorManager.AnalyticsBundle) data;

					Map<String, Object> properties = new HashMap<String, Object>();
					properties.put("error_key", bundle.error);
					properties.put("error_source", bundle.stackTrace);

					track("sdk_error", properties);
				}
			}
		};

		// ACTIVITY_ON_PAUSE and ACTIVITY_ON_RESUME are also the stop and start pair of the
		// "app_session" observer added below.
		Bus.getInstance().addObserverFor(new Event.Type[]{Event.Type.ACTIVITY_ON_PAUSE, Event.Type.ACTIVITY_ON_RESUME}, activityEventObserver);
		Bus.getInstance().addObserverFor(Event.Type.ERROR, errorEventObserver);


		// Track the interval of the social bar sessions / pauses
		addIntervalEventObserver(Event.Type.SOCIAL_BAR_OPEN, Event.Type.SOCIAL_BAR_CLOSE, "social_bar_session", "social_bar_session_count");

		// Track the interval of the content sessions / pauses
		addIntervalEventObserver(Event.Type.CONTENT_OPEN, Event.Type.CONTENT_CLOSE, "content_session", "content_session_count");

		// Track the interval of the app sessions / pauses
		addIntervalEventObserver(Event.Type.ACTIVITY_ON_RESUME, Event.Type.ACTIVITY_ON_PAUSE, "app_session", "app_session_count");
	}

	private void addIntervalEventObserver(Event.Type eventTypeOnStart, Event.Type eventTypeOnStop, String analyticsEventName, String countEventName)
	{
		IntervalEventObserver observer = new IntervalEventObserver(eventTypeOnStart, eventTypeOnStop, analyticsEventName, countEventName);
		intervalEventObservers.add(observer);

		// The same observer receives both its start and stop types, and it tells them apart in its
		// onReceive.
		Bus.getInstance().addObserverFor(new Event.Type[]{eventTypeOnStart, eventTypeOnStop}, observer);
	}


	/** --------------------------------------------------------------------------------------------
	 * Tracking
	 * --------------------------------------------------------------------------------------------
	 */

	public void track(String event, Map<String, Object> properties)
	{
		// If the event is disabled or all are disabled just exit
		if(disabledEvents.contains(event) || disabledEvents.contains("all")) { return; }

		// Merge the custom properties with the persistent properties
		TrackEvent trackEvent = new TrackEvent();

		// A JSONException here drops the event with a warning instead of sending a partial body.
		try
		{
			JSONObject completeBodyProperties;
			synchronized (persistentProperties)
			{
				// The copy is made under the map's lock because building a JSONObject from a
				// synchronized map iterates it, and concurrent puts could otherwise interfere.
				completeBodyProperties = new JSONObject(persistentProperties);
			}

			for (String key : properties.keySet())
			{
				// Per-event values are written after the persistent ones, so a key such as
				// "country" passed by the caller overrides the shared value for this event only.
				completeBodyProperties.put(key, properties.get(key));
			}

			// Add all the extra properties
			completeBodyProperties.put("gramble_sdk", sdk.name());
			// Written last, so these two always win over caller keys. The time is in whole
			// seconds: 1999 ms becomes 1.
			completeBodyProperties.put("time", System.currentTimeMillis() / 1000);

			// Wrap the event name and its properties
			JSONObject completeBody = new JSONObject();
			completeBody.put("event", event);
			completeBody.put("properties", completeBodyProperties);

			// The body has the shape {"event": name, "properties": {...}}, serialized to a string
			// for the operation.
			trackEvent.requestBody = completeBody.toString();
		}
		catch (JSONException e)
		{
			Log.w(LOG_TAG, e, "Failed to track event");
			return;
		}

		OperationHandler.getInstance().sendOperation(trackEvent);
	}

	public String getDistinctId()
	{
		// This is a random UUID until a user lookup succeeds, and again after logout.
		return (String) persistentProperties.get(DISTINCT_ID);
	}
}
