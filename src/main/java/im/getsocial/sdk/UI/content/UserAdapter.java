/*
 * Binds a ResourceFactory of user entities to UserRow views, coloring rows alternately and showing
 * each user's display name and avatar. When a selected set is given, each row shows a checked,
 * disabled or unchecked state and carries no entity; otherwise the entity goes to the row only
 * while follow toggling is enabled, which is the default.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.components.UserRow;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;

public class UserAdapter extends BaseAdapter {

    private Context context;
    private ResourceFactory<Entity> users;
    private boolean enableToggleFollow = true;
    private ResourceFactory<Entity> selected;
    private ResourceFactory<Entity> disabled;

    public UserAdapter(Context context, ResourceFactory<Entity> users) {
        this.context = context;
        this.users = users;
    }

    public void setEnableToggleFollow(boolean enableToggleFollow) {
        this.enableToggleFollow = enableToggleFollow;
    }

    public void setSelected(ResourceFactory<Entity> selected) {
        this.selected = selected;
    }

    public void setDisabled(ResourceFactory<Entity> disabled) {
        this.disabled = disabled;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Entity getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers must identify rows by position.
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // Always false, so a ListView using this adapter never switches to its empty view, even
        // with no users.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = getItem(position);

        // A recycled view is taken to be a UserRow from this adapter; a missing one is built with
        // full-width, wrap-content list params.
        UserRow userRow = (UserRow) convertView;
        if (userRow == null) {
            userRow = new UserRow(context);
            userRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        userRow.setBackgroundColor((position % 2 == 0) ? GetSocial.getInstance().getConfiguration().getColor("listItemOdd") : GetSocial.getInstance().getConfiguration().getColor("listItemEven"));

        userRow.setTag(entity.getEntityBasic().getDisplayName());
        userRow.setAvatar(entity.getEntityBasic().getAvatar());

        // Selection mode: checked wins over disabled, so a user in both sets shows as checked, and
        // disabled is only consulted when it is non-null.
        if (selected != null) {
            if (selected.has(entity)) {
                userRow.setChecked();
            } else if (disabled != null && disabled.has(entity)) {
                userRow.setDisabled();
            } else {
                userRow.setUnChecked();
            }
            userRow.setEntity(null);
        } else if (enableToggleFollow) {
            userRow.setEntity(entity);
        } else {
            userRow.setEntity(null);
        }

        return userRow;
    }
}
