package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Screen;
import im.getsocial.sdk.UI.components.BorderedSegmentedControl;
import im.getsocial.sdk.UI.components.NotificationList;
import im.getsocial.sdk.UI.notification.NotificationCenter;
import im.getsocial.sdk.strings.Localisation;

/**
 * Two-tab screen with activity notifications and the chat list, switched by the segmented control.
 * Unread counts appear as tab badges.
 */
public class Notifications extends ContentView {
    private NotificationList view1;
    private ChatList view2;

    BorderedSegmentedControl borderedSegmentedControl;

    public Notifications(Context context) {
        super(context);
        setTitle(Localisation.getStrings().NotificationTitle);

        borderedSegmentedControl = new BorderedSegmentedControl(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        view1 = new NotificationList(getContext());
        view1.setLayoutParams(params);
        view2 = new ChatList(getContext());
        view2.setLayoutParams(params);

        borderedSegmentedControl.setHeader1(Localisation.getStrings().ActivityTitle);
        borderedSegmentedControl.setContentView1(view1);
        borderedSegmentedControl.setHeader2(Localisation.getStrings().ChatListTitle);
        borderedSegmentedControl.setContentView2(view2);

        addStaticView(borderedSegmentedControl);
        addStaticView(view1);
        addStaticView(view2);

        // The badges are seeded here so they show the current numbers before any change event
        // arrives.
        borderedSegmentedControl.setCount1(NotificationCenter.getInstance().getNumberOfUnreadNotifications());
        borderedSegmentedControl.setCount2(NotificationCenter.getInstance().getNumberOfUnreadConversations());
    }

    @Override
    protected String getNameForAnalytics() {
        return "allnotifications";
    }

    /**
     * Both child lists get the same screen as this container. Each lifecycle call below is
     * likewise forwarded to both.
     */
    @Override
    public void setScreen(Screen screen) {
        super.setScreen(screen);
        view1.setScreen(screen);
        view2.setScreen(screen);
    }

    @Override
    public void onResume() {
        // The listener is registered only while resumed and removed in onPause, keeping the two
        // calls paired. Badges therefore update only while this screen is active.
        NotificationCenter.getInstance().addOnNumbersChangedListener(onNumbersChangedListener);

        view1.onResume();
        view2.onResume();
    }

    @Override
    public void onNetworkStateChanged(boolean state) {
        view1.onNetworkStateChanged(state);
        view2.onNetworkStateChanged(state);
    }

    @Override
    public void onPause() {
        NotificationCenter.getInstance().removeOnNumbersChangedListener(onNumbersChangedListener);

        view1.onPause();
        view2.onPause();
    }

    @Override
    public void onDestroy() {
        view1.onDestroy();
        view2.onDestroy();
    }

    private NotificationCenter.OnNumbersChangedListener onNumbersChangedListener = new NotificationCenter.OnNumbersChangedListener() {
        @Override
        public void onNumbersChanged(int numberOfUnreadNotifications, int numberOfUnreadConversations) {
            borderedSegmentedControl.setCount1(numberOfUnreadNotifications);
            borderedSegmentedControl.setCount2(numberOfUnreadConversations);
        }
    };
}
