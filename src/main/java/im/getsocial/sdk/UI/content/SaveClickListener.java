/*
 * Checks the group form before saving: the name must have non-space text and there must be at
 * least two participants.
 */
package im.getsocial.sdk.UI.content;

import android.view.View;
import android.widget.Toast;

import im.getsocial.sdk.strings.Localisation;

class SaveClickListener implements View.OnClickListener {

  private final GroupProfile profile;

  SaveClickListener(GroupProfile profile) {
    this.profile = profile;
  }

  @Override
  public void onClick(View v) {
    if (profile.nameInput.getText().toString().trim().length() == 0) {
      Toast.makeText(profile.getContext(), Localisation.getStrings().GroupChatNoName, Toast.LENGTH_LONG).show();
      return;
    }

    if (profile.participants.size() < 2) {
      Toast.makeText(profile.getContext(), Localisation.getStrings().GroupChatNoParticipants, Toast.LENGTH_LONG).show();
      return;
    }

    // Removing the listener once the checks pass makes later taps do nothing.
    profile.save.setOnClickListener(null);

    // Only an existing group goes back to the previous screen here.
    if (!profile.isNew) {
      profile.previous();
    }
  }
}
