/*
 * Shows the users a given guid follows or is followed by, fetched with a GetCoreEntityList
 * operation each time the view resumes or the list type is set with load. Fetched entities fill
 * one users list that backs both the adapter's rows and the tap handler, so a row position indexes
 * the same user in both. Taps go to an optional listener first and can fall back to the SDK's
 * avatar-click handling. A button under the list opens the smart invite view. setGuid only stores
 * the guid, so it has to come before a load to take effect.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.AvatarView;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.strings.Localisation;

import java.util.ArrayList;
import java.util.List;

/**
 * The users one user follows, or who follow them, loaded from the server when the list is shown.
 * A tap on a user goes to the listener; if it leaves the tap to the list, the list passes it on as
 * a tap on the user's avatar.
 */
public class CoreEntityList extends ContentView {

    public interface OnCoreEntitySelectedListener {
        /**
         * Returns true to leave the tap to the list.
         */
        boolean onEntityClick(User selected, View v, CoreEntityList list);
    }

    /**
     * Changed only by a successful load; the adapter and the tap handler both read it by position.
     */
    private final List<User> users = new ArrayList<>();
    private final UserAdapter adapter = new UserAdapter();
    private final Button inviteButton;
    private String guid;
    /**
     * Until setListType is called, the list is fetched as FOLLOWING.
     */
    private GetCoreEntityList.EntityListType listType = GetCoreEntityList.EntityListType.FOLLOWING;
    private OnCoreEntitySelectedListener onCoreEntitySelectedListener;

    public CoreEntityList(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = users.get(position);
                // With no listener, or when the listener returns true, the tap also goes to the
                // SDK's avatar-click handling; returning false keeps the tap with the listener
                // alone.
                if (onCoreEntitySelectedListener == null || onCoreEntitySelectedListener.onEntityClick(user, view, CoreEntityList.this)) {
                    GetSocial.getInstance().onUserAvatarClickIntent(user);
                }
            }
        });
        // A height of 0 with a weight of 1 lets the list take all the space the invite button
        // leaves below it.
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        inviteButton = new Button(context);
        inviteButton.setText(Localisation.getLanguageStrings().InviteFriends);
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens the smart invite screen on top, independent of which list is
                // shown.
                GetSocial.getInstance().createSmartInviteView().show();
            }
        });
        layout.addView(inviteButton);
        setContent(layout);
    }

    /**
     * Only stores the guid; the next load sends it.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * With load set, the list is fetched now; otherwise when the list is shown.
     */
    public void setListType(GetCoreEntityList.EntityListType listType, boolean load) {
        this.listType = listType;
        if (load) {
            load();
        }
    }

    public void setShowInviteButton(boolean showInviteButton) {
        inviteButton.setVisibility(showInviteButton ? VISIBLE : GONE);
    }

    public void setOnCoreEntitySelectedListener(OnCoreEntitySelectedListener listener) {
        this.onCoreEntitySelectedListener = listener;
    }

    @Override
    public void onResume() {
        // Reloads every time the view resumes, so the rows match the server each time it is shown.
        load();
    }

    void load() {
        final GetCoreEntityList operation = new GetCoreEntityList();
        operation.guid = guid;
        operation.list = listType;
        // Loading stays on until one of the two callbacks below turns it off.
        setLoading(true);
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(Operation op) {
                // Cleared first so that a reload replaces the rows rather than adding to them.
                users.clear();
                for (CoreEntity entity : operation.coreEntities) {
                    // Entities that are not an InternalUser are dropped; each kept one is wrapped
                    // in a User.
                    if (entity instanceof InternalUser) {
                        users.add(new User((InternalUser) entity));
                    }
                }
                adapter.notifyDataSetChanged();
                setLoading(false);
            }

            @Override
            protected void onFailure(Operation op) {
                // A failure leaves the users from the last successful load on screen.
                setLoading(false);
            }
        });
        OperationHandler.getInstance().execute(operation);
    }

    private class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public User getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, the same index used into users.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new row: padding of 10 scaled by the configuration, an avatar
            // loaded from the user's URL, and the display name beside it.
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            int margin = GetSocial.getConfiguration().scaleHardcodedValue(10.0F);
            row.setPadding(margin, margin, margin, margin);
            AvatarView avatar = new AvatarView(parent.getContext());
            avatar.loadFromUrl(getItem(position).getAvatarUrl());
            row.addView(avatar, new LinearLayout.LayoutParams(AvatarView.getAvatarWidth(), AvatarView.getAvatarHeight()));
            TextView name = new TextView(parent.getContext());
            name.setPadding(margin, 0, 0, 0);
            name.setText(getItem(position).getDisplayName());
            row.addView(name);
            return row;
        }
    }
}
