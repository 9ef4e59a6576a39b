/*
 * Opens a user picker listing people the current user follows, so they can be added to the group;
 * the picked users come back through UsersSelectedListener.
 */
package im.getsocial.sdk.UI.content;

import android.view.View;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.operations.GetUserList;
import im.getsocial.sdk.strings.Localisation;

class AddParticipantsClickListener implements View.OnClickListener {

  final GroupProfile profile;

  AddParticipantsClickListener(GroupProfile profile) {
    this.profile = profile;
  }

  @Override
  public void onClick(View v) {
    UserList list = new UserList(profile.getContext());
    list.setTitle(Localisation.getStrings().GroupChatAddParticipants);
    // The picker is built around the signed-in user's guid, taken from the profile's session.
    list.setGuid(profile.session.get(Session.Entity.Type.USER).getGuid());
    list.setListType(GetUserList.UserListType.FOLLOWING, false);
    // Users already in the group are passed as ones that cannot be picked.
    list.setUnselectableUsers(profile.participants);
    list.setOnUsersSelectedListener(new UsersSelectedListener(this));

    profile.next(list);
  }
}
