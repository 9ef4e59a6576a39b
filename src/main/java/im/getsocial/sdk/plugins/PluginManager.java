/*
 * Holds a process-wide registry of auth and invite plugins keyed by provider name, seeded with the
 * built-in email and SMS invite plugins when first created. Server configuration passed to
 * registerInvitePlugins either builds new intent-based invite plugins from JSON properties or
 * updates plugins already registered, and queues image loads for invite images. Callers query the
 * registry by plugin type: lookups filter by device availability and sort by display order then
 * title, and the provider name is recovered by searching the map. clearIdentity fans out to every
 * provider's auth plugin on a background thread and reports once all of them finish.
 */
package im.getsocial.sdk.plugins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.plugins.internal.EmailInvitePlugin;
import im.getsocial.sdk.plugins.internal.SMSInvitePlugin;
import im.getsocial.sdk.plugins.utils.InviteBuilder;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.GameBasic;
import im.getsocial.sdk.resources.InviteProvider;
import im.getsocial.sdk.strings.Localisation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the registered plugins, grouped by provider.
 */
public class PluginManager {

    /**
     * Lazily created by the synchronized getInstance, so concurrent first calls share one manager.
     */
    private static PluginManager instance;

    /**
     * Provider name to its plugins; registerPlugin keeps at most one AuthPlugin and one
     * InvitePlugin per list.
     */
    protected Map<String, List<Plugin>> plugins;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * Built-in plugins are registered here, so they exist before any server configuration arrives
     * and can later be replaced under the same provider key.
     */
    protected PluginManager() {
        plugins = new HashMap<>(0);

        registerInternalPlugin("email", EmailInvitePlugin.class);
        registerInternalPlugin("sms", SMSInvitePlugin.class);
    }

    /**
     * Uses reflection, so the class needs an accessible no-argument constructor; if instantiation
     * fails, the stack trace is printed and the provider is left unregistered.
     */
    private <T extends Plugin> void registerInternalPlugin(String provider, Class<T> pluginClass) {
        try {
            registerPlugin(provider, pluginClass.newInstance());
        } catch (InstantiationException exception) {
            exception.printStackTrace();
        } catch (IllegalAccessException exception) {
            exception.printStackTrace();
        }
    }

    public void registerPlugin(String provider, Plugin plugin) {
        List<Plugin> plugins = this.plugins.get(provider);
        if (plugins == null) {
            plugins = new ArrayList<>(0);
            this.plugins.put(provider, plugins);
        }
        // A provider keeps at most one auth plugin and one invite plugin
        for (Plugin oldPlugin : plugins) {
            if (AuthPlugin.class.isInstance(oldPlugin) && AuthPlugin.class.isInstance(plugin)) {
                plugins.remove(oldPlugin);
                break;
            } else if (InvitePlugin.class.isInstance(oldPlugin) && InvitePlugin.class.isInstance(plugin)) {
                plugins.remove(oldPlugin);
                break;
            }
        }
        plugins.add(plugin);
    }

    /**
     * Returns the first plugin in the provider's list that is an instance of pluginClass, or null
     * when the provider is unknown or has no such plugin.
     */
    public <T extends Plugin> T findPluginForProvider(String provider, Class<T> pluginClass) {
        List<Plugin> plugins = this.plugins.get(provider);
        if (plugins != null) {
            for (Plugin plugin : plugins) {
                if (pluginClass.isInstance(plugin)) {
                    return pluginClass.cast(plugin);
                }
            }
        }
        return null;
    }

    public void clearIdentity(final Context context, final AuthPlugin.ClearIdentityObserver observer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The latch counts one per provider key; providers without an auth plugin count
                // down at once, so the wait ends only after each auth plugin reports completion.
                final CountDownLatch countDownLatch = new CountDownLatch(plugins.size());
                AuthPlugin.ClearIdentityObserver subObserver = new AuthPlugin.ClearIdentityObserver() {
                    @Override
                    public void onComplete() {
                        countDownLatch.countDown();
                    }
                };
                for (Map.Entry<String, List<Plugin>> provider : plugins.entrySet()) {
                    AuthPlugin plugin = findPluginForProvider(provider.getKey(), AuthPlugin.class);
                    if (plugin != null) {
                        plugin.clearIdentity(context, subObserver);
                    } else {
                        countDownLatch.countDown();
                    }
                }
                try {
                    // An interrupt ends the wait early, but the caller's observer is still
                    // notified.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                }
                // The observer is called on this background thread, not on the caller's thread.
                if (observer != null) {
                    observer.onComplete();
                }
            }
        }).start();
    }

    /**
     * Plugins that report they are unavailable on this device are left out; the rest are sorted
     * with the comparator below.
     */
    public <T extends Plugin> List<T> getPluginsForType(Context context, Class<T> pluginClass) {
        List<T> result = new ArrayList<>();
        for (String provider : this.plugins.keySet()) {
            for (Plugin plugin : this.plugins.get(provider)) {
                if (pluginClass.isInstance(plugin) && plugin.isAvailableForDevice(context)) {
                    result.add(pluginClass.cast(plugin));
                }
            }
        }
        Collections.sort(result, comparator);
        return result;
    }

    public <T extends Plugin> String[] getPluginProvidersForType(Context context, Class<T> pluginClass) {
        List<String> result = new ArrayList<>();
        for (T plugin : getPluginsForType(context, pluginClass)) {
            result.add(getProviderForPlugin(plugin));
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Lower display order comes first: orders 1 and 3 give 1 - 3 = -2, so the first plugin sorts
     * earlier; equal orders fall back to a case-insensitive title comparison, so "email" sorts
     * before "SMS".
     */
    private Comparator<Plugin> comparator = new Comparator<Plugin>() {
        @Override
        public int compare(Plugin first, Plugin second) {
            if (first.getDisplayOrder() == second.getDisplayOrder()) {
                return first.getTitle().compareToIgnoreCase(second.getTitle());
            }
            return first.getDisplayOrder() - second.getDisplayOrder();
        }
    };

    /**
     * Finds the provider by searching every list, and returns an empty string when no list holds
     * the plugin.
     */
    public String getProviderForPlugin(Plugin plugin) {
        for (String provider : plugins.keySet()) {
            if (plugins.get(provider).contains(plugin)) {
                return provider;
            }
        }
        return "";
    }

    public void registerInvitePlugins(CheckGameInfo checkInfo) {
        registerInvitePlugins(checkInfo.game, checkInfo.inviteProviders);
    }

    /**
     * A provider that has properties gets a freshly built plugin, which replaces any invite plugin
     * already registered under that name; one without properties reuses the registered plugin and
     * is skipped if there is none.
     */
    protected void registerInvitePlugins(GameBasic game, ResourceFactory<InviteProvider> inviteProviders) {
        for (InviteProvider provider : inviteProviders) {
            InvitePlugin plugin;
            if (provider.properties != null) {
                // This is a generic invite. Make a plugin
                plugin = createInvitePlugin(provider, game);
                registerPlugin(provider.provider, plugin);
            } else {
                // This is a non-generic invite, use already existing plugin
                plugin = findPluginForProvider(provider.provider, InvitePlugin.class);
            }
            if (plugin != null) {
                plugin.setTitle(Localisation.getLocalisedString(provider.title));
                plugin.setDescription(Localisation.getLocalisedString(provider.description));
                plugin.setEnabled(true);
                plugin.setImageUrl(provider.imageUrl);
                plugin.setDisplayOrder(provider.displayOrder);
                plugin.setInviteSubject(provider.inviteSubject);
                plugin.setInviteText(provider.inviteText);
                plugin.setInviteImageUrl(provider.inviteImageUrl);

                // The image load is only queued when an invite image URL is set.
                if (!TextUtils.isEmpty(provider.inviteImageUrl)) {
                    GetImage getImage = new GetImage(provider.inviteImageUrl, 0, 0);
                    OperationHandler.getInstance().sendOperation(getImage);
                }
            }
        }
    }

    private InvitePlugin createInvitePlugin(final InviteProvider provider, final GameBasic game) {
        return new InvitePlugin() {
            @Override
            public boolean isAvailableForDevice(Context context) {
                // A generic plugin counts as available only when its config names a package and
                // that package is installed.
                String packageName = provider.properties.optString("packageName");
                return !TextUtils.isEmpty(packageName) && PluginUtils.isPackageInstalled(packageName, context);
            }

            @Override
            public void inviteFriends(Context context, String subject, String text, String referralData, Bitmap image, InviteFriendsObserver observer) {
                if (observer != null) {
                    // onClicked fires before the intent is built, so a failure afterwards arrives
                    // as onError after the click.
                    observer.onClicked();
                }
                try {
                    Intent intent = createInviteIntent(context, subject, text, referralData, image, game, provider.properties);

                    context.startActivity(intent);
                } catch (Exception exception) {
                    if (observer != null) {
                        observer.onError(exception);
                    }
                }
            }
        };
    }

    /**
     * Builds the share intent entirely from the provider's JSON config: optional action, target
     * package and class, MIME type, the extras listed in availableFields, and a data URI template.
     */
    protected Intent createInviteIntent(Context context, String subject, String text, String referralData, Bitmap image, GameBasic game, JSONObject config) {
        String action = config.optString("action");
        String packageName = config.optString("packageName");
        String className = config.optString("className");
        String contentType = config.optString("contentType");
        String data = config.optString("data");
        List<String> availableFields = new ArrayList<>(3);
        // If a field entry cannot be read as a string, parsing stops and the entries read so far
        // are kept.
        try {
            JSONArray availableFieldsJson = config.optJSONArray("availableFields");
            if (availableFieldsJson != null) {
                for (int i = 0; i < availableFieldsJson.length(); i++) {
                    availableFields.add(availableFieldsJson.getString(i));
                }
            }
        } catch (JSONException ignored) {
        }

        Intent intent;
        if (TextUtils.isEmpty(action)) {
            intent = new Intent();
        } else {
            intent = new Intent(action);
        }
        // Needed because the intent may be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            intent.setClassName(packageName, className);
        }
        if (!TextUtils.isEmpty(contentType)) {
            intent.setType(contentType);
        }
        if (availableFields.contains("EXTRA_SUBJECT")) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (availableFields.contains("EXTRA_TEXT")) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // An image is attached only when EXTRA_STREAM is allowed and a bitmap is given; if no URI
        // can be made for it, it is silently left off.
        if (availableFields.contains("EXTRA_STREAM") && image != null) {
            Uri uri = Utilities.getUriForBitmap(context, image);
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }
        if (!TextUtils.isEmpty(data)) {
            // Placeholders are replaced with URL-encoded values before formatting, so
            // "[APP_INVITE_TEXT]" becomes the encoded invite text inside the URI.
            String invite = InviteBuilder.formatInviteString(context, game, referralData, data
                            .replace("[APP_INVITE_SUBJECT]", Utilities.urlEncode(subject))
                            .replace("[APP_INVITE_TEXT]", Utilities.urlEncode(text)),
                    true
            );
            // setDataAndType is used because setData on its own would clear the type set above.
            intent.setDataAndType(Uri.parse(invite), intent.getType());
        }
        return intent;
    }
}
