/*
 * At construction, builds a list of the registered invite plugins that report themselves available
 * on this device. The plugins are kept in a list parallel to the shown titles. A tap picks the
 * plugin at the same position and calls its inviteFriends with the stored subject, text and image.
 * Completion or cancel closes the SDK view, while an error is only logged and leaves the screen
 * open.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the invite channels the game registered and this device can use; picking one sends the
 * invite through it and closes the screen once the channel is done.
 */
public class SmartInvite extends EntityListView {

    private final String subject;
    private final String text;
    private final Bitmap image;
    private final Map<String, String> referralData;
    private final PluginUtils.Source source;
    /**
     * Filled in the same order as the shown lines, so a list position is also an index into this
     * list.
     */
    private final List<InvitePlugin> plugins = new ArrayList<>();

    public SmartInvite(Context context, String subject, String text, Bitmap image, Map<String, String> referralData,
                       PluginUtils.Source source) {
        super(context, "No way to invite friends on this device");
        this.subject = subject;
        this.text = text;
        this.image = image;
        this.referralData = referralData;
        this.source = source;
        load();
    }

    public Map<String, String> getReferralData() {
        return referralData;
    }

    @Override
    void load() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, InvitePlugin> entry : GetSocial.getInstance().getInvitePlugins().entrySet()) {
            if (entry.getValue().isAvailableForDevice(getContext())) {
                plugins.add(entry.getValue());
                // A plugin without a title is shown under the key it was registered with.
                lines.add(entry.getValue().getTitle() != null ? entry.getValue().getTitle() : entry.getKey());
            }
        }
        showLines(lines);
        ((ListView) getContent()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes plugins, because each available plugin was added
                // here and to lines in the same step.
                invite(plugins.get(position));
            }
        });
    }

    void invite(InvitePlugin plugin) {
        plugin.inviteFriends(getContext(), subject, text, null, image, new InvitePlugin.InviteFriendsObserver() {
            @Override
            public void onClicked() {
                // The source is only written to the log here.
                Log.d("SmartInvite", "Invite started from %s", source);
            }

            @Override
            public void onComplete(String inviteId, List<String> invitedFriendsProviderIds) {
                GetSocial.getInstance().closeView();
            }

            @Override
            public void onError(Exception exception) {
                // The screen stays open after an error, so another channel can still be picked.
                Log.w("SmartInvite", exception, "Invite failed");
            }

            @Override
            public void onCancel() {
                GetSocial.getInstance().closeView();
            }
        });
    }
}
