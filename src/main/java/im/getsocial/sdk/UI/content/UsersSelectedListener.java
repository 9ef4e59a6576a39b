/*
 * Appends the users picked in the add-participants list to the group's participants and redraws
 * the list so the new rows appear.
 */
package im.getsocial.sdk.UI.content;

import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;

class UsersSelectedListener implements UserList.OnUsersSelectedListener {

  final AddParticipantsClickListener clickListener;

  UsersSelectedListener(AddParticipantsClickListener listener) {
    this.clickListener = listener;
  }

  @Override
  public void onUsersSelected(ResourceFactory<Entity> users) {
    clickListener.profile.participants.append(users);
    clickListener.profile.userAdapter.notifyDataSetChanged();
  }
}
