/*
 * Removes the long-pressed participant once the dialog's only option is chosen, then redraws the
 * list.
 */
package im.getsocial.sdk.UI.content;

import android.content.DialogInterface;

class RemoveParticipantClickListener implements DialogInterface.OnClickListener {

  final ParticipantLongClickListener longClickListener;
  final int position;

  RemoveParticipantClickListener(ParticipantLongClickListener longClickListener, int position) {
    this.longClickListener = longClickListener;
    this.position = position;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The index is worked out again from the stored list position minus the header count; which is
    // not read, as the dialog has a single item.
    longClickListener.profile.participants.remove(longClickListener.profile.participants.get(position - longClickListener.profile.userListView.getHeaderViewsCount()));
    longClickListener.profile.userAdapter.notifyDataSetChanged();
  }
}
