/*
 * Receives the current-user lookup sent by a GroupProfile built with isNew set, and adds that user
 * to its participants.
 */
package im.getsocial.sdk.UI.content;

import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operations.CheckUserInfo;

class CheckUserObserver extends OperationObserver {

  final GroupProfile profile;

  CheckUserObserver(GroupProfile profile, boolean debug) {
    super(debug);
    this.profile = profile;
  }

  @Override
  protected void onSuccess(OperationBase operation) {
    profile.participants.add(((CheckUserInfo) operation).user);
    profile.userAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onFailure(OperationBase operation) {
  }
}
