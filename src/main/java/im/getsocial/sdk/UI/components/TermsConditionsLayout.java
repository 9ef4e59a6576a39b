/*
 * A small, centred text label pinned to the bottom of its parent. Tapping it opens a
 * terms-and-conditions web page through an ACTION_VIEW intent.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditionsLayout extends TextView {

    SpannableStringBuilder termsSpan;
    StyleSpan bss;

    public TermsConditionsLayout(Context context)
    {
        super(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_BOTTOM takes effect only when the view's parent is a RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
        termsSpan = new SpannableStringBuilder("Terms and Conditions");
        setText(termsSpan);
        setTextColor(0xff555555);
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // With a single argument, setTextSize treats the value as scaled pixels (sp).
        setTextSize(12);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent intent = new Intent();
            // The intent names no target component, so the system picks an installed app that can
            // handle the web address.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("http://www.sample.example/terms-conditions/"));
            getContext().startActivity(intent);

                JSONObject metaData = new JSONObject();
                try {
                    metaData.put("domain", "http://www.sample.example/terms-conditions/");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
