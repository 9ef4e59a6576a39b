package im.getsocial.sdk.core.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;

/**
 * A screen of the SDK: a title bar over the screen's content, with a loading indicator while the
 * content is fetched.
 */
public class ContentView extends LinearLayout {

    private final TextView titleView;
    private final ProgressBar loadingView;
    private View content;

    public ContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setTextColor(GetSocial.getConfiguration().getTextStyle("entity").getTextColor());
        titleView.setPadding(0, 16, 0, 16);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? VISIBLE : GONE);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public View getContent() {
        return content;
    }

    /**
     * Adds a view below the title and above the content, keeping its own layout params.
     */
    public void addStaticView(View view) {
        addView(view, content == null ? getChildCount() : indexOfChild(content));
    }

    public int scale(float dimension) {
        return GetSocial.getConfiguration().scaleHardcodedValue(dimension);
    }

    /**
     * Which screen this is, for the screens that report it; 0 for the others.
     */
    public int getSourceIdentifier() {
        return 0;
    }

    /**
     * Called when the view is shown and when the game's activity resumes with it shown.
     */
    public void onResume() {
    }

    /**
     * Called when the view is closed and when the game's activity pauses with it shown.
     */
    public void onPause() {
    }
}
