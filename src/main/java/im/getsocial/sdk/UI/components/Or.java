/*
 * A horizontal divider with centered text: two lines of equal weight share the width left over by
 * the word.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;

/**
 * The "or" between two ways to log in: a word between two lines.
 */
public class Or extends LinearLayout {
    private final TextView text;

    public Or(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Utilities.Scaler scaler = new Utilities.Scaler(context);
        // Math.max keeps each line at least 1 pixel tall should scaling 1 unit give 0.
        addView(line(scaler), new LayoutParams(0, Math.max(1, scaler.scale(1)), 1));
        text = new TextView(context);
        text.setPadding(scaler.scale(8), 0, scaler.scale(8), 0);
        Utilities.setTextStyle(text, GetSocial.getInstance().getConfiguration().getTextStyle("content"));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The second line mirrors the first so the text sits in the middle.
        addView(line(scaler), new LayoutParams(0, Math.max(1, scaler.scale(1)), 1));
    }

    private View line(Utilities.Scaler scaler) {
        View line = new View(getContext());
        // Each line is a plain View painted with the configured divider color.
        line.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor("divider"));
        return line;
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}
