/*
 * Offers to remove a participant when its row is long-pressed, opening a one-item dialog whose
 * choice goes to RemoveParticipantClickListener.
 */
package im.getsocial.sdk.UI.content;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.SimpleStringAdapter;

class ParticipantLongClickListener implements AdapterView.OnItemLongClickListener {

  final GroupProfile profile;

  ParticipantLongClickListener(GroupProfile profile) {
    this.profile = profile;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View parentView, final int position, long id) {
    // Subtracting the header count turns the list position into a participant index; the signed-in
    // user's own row opens no dialog, so that user cannot be removed this way.
    if (!profile.participants.get(position - profile.userListView.getHeaderViewsCount()).getEntityBasic().getGuid().contentEquals(Session.getInstance().get(Session.Entity.Type.USER).getGuid())) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(profile.getContext());
      dialog.setAdapter(new SimpleStringAdapter(profile.getContext(), new String[]{Localisation.getStrings().GroupChatRemoveUser}),
          new RemoveParticipantClickListener(this, position));
      dialog.create().show();
    }
    // Returns true whether or not a dialog opened, so the long press is consumed.
    return true;
  }
}
