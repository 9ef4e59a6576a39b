/*
 * Presents a list of the invite plugins returned by the plugin manager and, when a row is tapped,
 * sends an invite through that plugin's provider with the subject, text, referral data and source
 * given to the constructor. The plugin list is fetched once in the constructor and kept in a field
 * that both the click handler and the inner adapter index by position, so row N always maps to
 * plugin N. A tap turns on the loading state, and a delayed task turns it off after three seconds
 * whatever the send does.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.InviteRow;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.plugins.utils.InviteBuilder;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.strings.Localisation;

import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class SmartInvite extends ContentView {

    /**
     * Read once per instance from the GetSocial singleton; the adapter uses it only for the row
     * background colors.
     */
    private Configuration configuration = GetSocial.getInstance().getConfiguration();

    List<InvitePlugin> invitePlugins;

    public SmartInvite(final Context context, final String subject, final String text, final String body, final Map<String, String> referralData, final PluginUtils.Source source) {
        super(context);
        this.setTitle(Localisation.getStrings().InviteFriends);
        invitePlugins = PluginManager.getInstance().getPluginsForType(getContext(), InvitePlugin.class);
        ListView listView = new ListView(getContext());
        listView.setAdapter(new InviteListAdapter());
        listView.setDividerHeight(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SmartInvite.this.setLoading(true);

                InvitePlugin invitePlugin = invitePlugins.get(position);
                // The builder is keyed by the provider string registered for this plugin, looked
                // up from the plugin manager rather than read from the plugin.
                String provider = PluginManager.getInstance().getProviderForPlugin(invitePlugin);

                InviteBuilder.construct(context, provider)
                        .setSubject(subject)
                        .setText(text)
                        .setReferralData(referralData)
                        .setSource(source)
                        .send();

                // Loading is cleared on a fixed 3000 ms delay posted to this view; the delay is
                // not tied to when send() finishes.
                SmartInvite.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SmartInvite.this.setLoading(false);
                    }
                }, 3000);
            }
        });
        addView(listView);
    }

    private class InviteListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return invitePlugins.size();
        }

        @Override
        public Object getItem(int position) {
            return invitePlugins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            InvitePlugin invitePlugin = invitePlugins.get(position);

            final InviteRow inviteRow;
            if (row == null) {
                inviteRow = new InviteRow(parent.getContext());
            } else {
                // Recycled rows come only from this adapter, so the cast to InviteRow holds.
                inviteRow = (InviteRow) row;
            }

            inviteRow.setTitle(invitePlugin.getTitle());
            // Positions are zero-based, so position 0, the first row, gets listItemOdd and
            // position 1 gets listItemEven, alternating down the list.
            inviteRow.setBackgroundColor((position % 2 == 0) ? configuration.getColor("listItemOdd") : configuration.getColor("listItemEven"));
            inviteRow.setImageUrl(invitePlugin.getImageUrl());

            return inviteRow;
        }
    }
}
