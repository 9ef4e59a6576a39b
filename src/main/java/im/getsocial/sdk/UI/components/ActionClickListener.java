/*
 * Handles taps on an activity's call-to-action button. When the activity carries an action, the
 * action goes to the app's registered action listener, if one is set. An analytics event with the
 * action and activity id is recorded whether or not a listener exists. Otherwise the tap is passed
 * on as a click on the whole activity row.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

class ActionClickListener implements View.OnClickListener {
    final ActivityBasicObserver observer;

    ActionClickListener(ActivityBasicObserver observer) {
        this.observer = observer;
    }

    @Override public void onClick(View v) {
        if (observer.parent.activityBasic.hasAction()) {
            GetSocial.OnActivityActionClickListener listener = GetSocial.getInstance().getOnActivityActionClickListener();
            if (listener != null) {
                listener.onActivityActionClick(observer.parent.activityBasic.getAction());
            }

            Map<String, Object> data = new HashMap<>();
            data.put("action", observer.parent.activityBasic.getAction());
            data.put("activity_id", observer.parent.activityBasic.getGuid());
            Analytics.getInstance().track("user_activity_action_click", data);
        } else {
            observer.parent.performClick();
        }
    }
}
