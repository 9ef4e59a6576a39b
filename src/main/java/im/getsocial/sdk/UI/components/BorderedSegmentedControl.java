/*
 * Builds a two-tab horizontal switch: two equal-width tabs with rounded outer corners, a thin
 * divider between them, and in each tab a centered title and a hidden corner badge for a count.
 * Colors, border size, corner radius and text styles come from the shared GetSocial configuration
 * when the control is built. A click on either tab recolors both tabs and, if content views were
 * registered, shows the one paired with the clicked tab and hides the other. Count changes are
 * posted to the badge view, so they run on the UI thread.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.drawable.NinePatchDrawable;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.util.CompatibilityManager;

public class BorderedSegmentedControl extends LinearLayout implements View.OnClickListener {

	/**
	 * Ids given to the tabs and badge text views; onClick compares the clicked view's id with
	 * TAB1_ID and TAB2_ID to decide which tab is selected, so the two tab ids must stay distinct.
	 */
	public static final int TAB1_ID = 100;
	public static final int COUNT1_ID = 300;
	public static final int TAB2_ID = 200;
	public static final int COUNT2_ID = 400;

	private Configuration configuration = GetSocial.getInstance().getConfiguration();
	private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
	/**
	 * One drawable per tab, kept as fields because selection changes only their fill color; the
	 * stroke and corner shape set in the constructor stay in place.
	 */
	private GradientDrawable LEFT_DRAWABLE = new GradientDrawable();
	private GradientDrawable RIGHT_DRAWABLE = new GradientDrawable();

	private RelativeLayout tab1;
	private TextView header1;
	private FrameLayout count1container;
	private MultiTextView count1;
	private RelativeLayout tab2;
	private TextView header2;
	private FrameLayout count2container;
	private MultiTextView count2;

	private View contentView1;
	private View contentView2;

	public BorderedSegmentedControl(Context context) {
		super(context);

		setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));

		setOrientation(HORIZONTAL);

		// GradientDrawable takes eight radii as x,y pairs for top-left, top-right, bottom-right
		// and bottom-left, so the left tab rounds only its outer left corners and the right tab,
		// below, only its outer right corners; side by side they form one rounded pill.
		LEFT_DRAWABLE.setCornerRadii(new float[]{
		    configuration.getDimension("segmentedControlBorderRadius", scaler),
				configuration.getDimension("segmentedControlBorderRadius", scaler),
				0,0,
				0,0,
				configuration.getDimension("segmentedControlBorderRadius", scaler),
				configuration.getDimension("segmentedControlBorderRadius", scaler)
		});
		RIGHT_DRAWABLE.setCornerRadii(new float[]{
				0,0,
				configuration.getDimension("segmentedControlBorderRadius", scaler),
				configuration.getDimension("segmentedControlBorderRadius", scaler),
				configuration.getDimension("segmentedControlBorderRadius", scaler),
				configuration.getDimension("segmentedControlBorderRadius", scaler),
				0, 0});
		LEFT_DRAWABLE.setStroke(configuration.getDimension("segmentedControlBorderSize", scaler), configuration.getColor("segmentedControlBorderColor"));
		RIGHT_DRAWABLE.setStroke(configuration.getDimension("segmentedControlBorderSize", scaler), configuration.getColor("segmentedControlBorderColor"));

		// Zero width with weight 1 makes the two tabs split equally the space the divider leaves,
		// each 34 scaled units tall.
		LayoutParams layoutParams = new LayoutParams(0, scaler.scale(34), 1);
		tab1 = new RelativeLayout(getContext());
		tab1.setId(TAB1_ID);
		CompatibilityManager.viewSetBackground(tab1, LEFT_DRAWABLE);
		tab1.setLayoutParams(layoutParams);
		tab1.setOnClickListener(this);
		addView(tab1);

		RelativeLayout.LayoutParams textlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		header1 = new TextView(getContext());
		Utilities.setTextStyle(header1, GetSocial.getInstance().getConfiguration().getTextStyle("segmentNormal"));
		header1.setGravity(Gravity.CENTER);
		tab1.addView(header1, textlayoutParams);

		RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		badgeLayoutParams.setMargins(0, scaler.scale(3), scaler.scale(3), 0);
		// When the badge asset loads, its nine-patch paddings, scaled, become the container's
		// padding so the number sits inside the stretchable area; with no asset the container gets
		// neither background nor padding.
		NinePatchDrawable bg = NinePatchDrawable.createFromAsset(getResources(), "badge");
		count1container = new FrameLayout(context);
		count1container.setLayoutParams(badgeLayoutParams);
		count1container.setBackgroundDrawable(bg);
		if (bg != null) {
			count1container.setPadding(scaler.scale(bg.paddings.left), scaler.scale(bg.paddings.top), scaler.scale(bg.paddings.right), scaler.scale(bg.paddings.bottom));
		}
		// Starts hidden; setCount1 shows it only for a positive count.
		count1container.setVisibility(View.GONE);
		tab1.addView(count1container);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		count1 = new MultiTextView(getContext());
		count1.setId(COUNT1_ID);
		count1.setLayoutParams(params);
		count1container.addView(count1);

		// A strip 2 units wide with -1 margins on both sides adds nothing to the row width: it
		// overlaps the touching tab borders and is drawn in the selected color.
		layoutParams = new LayoutParams(scaler.scale(2), scaler.scale(34));
		layoutParams.leftMargin = -scaler.scale(1);
		layoutParams.rightMargin = -scaler.scale(1);
		View divider = new View(context);
		divider.setLayoutParams(layoutParams);
		divider.setBackgroundColor(configuration.getColor("segmentSelected"));
		addView(divider);

		layoutParams = new LayoutParams(0, scaler.scale(34), 1);
		tab2 = new RelativeLayout(getContext());
		tab2.setId(TAB2_ID);
		CompatibilityManager.viewSetBackground(tab2, RIGHT_DRAWABLE);
		tab2.setLayoutParams(layoutParams);
		tab2.setOnClickListener(this);
		addView(tab2);

		textlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		header2 = new TextView(getContext());
		Utilities.setTextStyle(header2, GetSocial.getInstance().getConfiguration().getTextStyle("segmentNormal"));
		header2.setGravity(Gravity.CENTER);
		tab2.addView(header2, textlayoutParams);

		badgeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		badgeLayoutParams.setMargins(0, scaler.scale(3), scaler.scale(3), 0);
		bg = NinePatchDrawable.createFromAsset(getResources(), "badge");
		count2container = new FrameLayout(context);
		count2container.setLayoutParams(badgeLayoutParams);
		count2container.setBackgroundDrawable(bg);
		if (bg != null) {
			count2container.setPadding(scaler.scale(bg.paddings.left), scaler.scale(bg.paddings.top), scaler.scale(bg.paddings.right), scaler.scale(bg.paddings.bottom));
		}
		count2container.setVisibility(View.GONE);
		tab2.addView(count2container);
		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		count2 = new MultiTextView(getContext());
		count2.setId(COUNT2_ID);
		count2.setLayoutParams(params);
		count2container.addView(count2);

		// Selects the first tab at construction. Content views are still null here, so only colors
		// change; views registered later keep their own visibility until the next click.
		onClick(tab1);
	}

	public void setHeader1(String header) {
		header1.setText(header);
	}

	public void setHeader2(String header) {
		header2.setText(header);
	}

	public void setCount1(int count) {
		setCount(count1container, count1, count);
	}

	public void setCount2(int count) {
		setCount(count2container, count2, count);
	}

	/**
	 * The update runs inside view.post, so it takes effect on the UI thread. Counts above 99 show
	 * as 99, e.g. 150 gives "99"; zero or a negative count hides the badge container instead. The
	 * text is cleared first so an earlier count is replaced.
	 */
	private void setCount(final FrameLayout layout, final MultiTextView view, final int count) {
		view.post(new Runnable() {
			@Override
			public void run() {
				if (count > 0) {
					view.clear();
					view.addText(count > 99 ? "99": Integer.toString(count), GetSocial.getInstance().getConfiguration().getTextStyle("badge"));
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Each tab's state comes from the clicked id, so a tab click selects exactly one tab; a
		// view with any other id leaves both unselected and hides both content views.
		setTab1Enabled(view.getId() == TAB1_ID);
		setTab2Enabled(view.getId() == TAB2_ID);
		if (contentView1 != null) {
			contentView1.setVisibility(view.getId() == TAB1_ID ? VISIBLE : GONE);
		}
		if (contentView2 != null) {
			contentView2.setVisibility(view.getId() == TAB2_ID ? VISIBLE : GONE);
		}
	}

	private void setTab1Enabled(boolean enabled) {
		// The fill comes from the configuration's segmentSelected or segmentNormal color and the
		// title color from the text style of the same name; the drawable is then set again as the
		// tab's background.
		LEFT_DRAWABLE.setColor(enabled ? configuration.getColor("segmentSelected") : configuration.getColor("segmentNormal"));
		CompatibilityManager.viewSetBackground(tab1, LEFT_DRAWABLE);
		header1.setTextColor(GetSocial.getInstance().getConfiguration().getTextStyle(enabled ? "segmentSelected" : "segmentNormal").getTextColor());
	}

	private void setTab2Enabled(boolean enabled) {
		RIGHT_DRAWABLE.setColor(enabled ? configuration.getColor("segmentSelected") : configuration.getColor("segmentNormal"));
		CompatibilityManager.viewSetBackground(tab2, RIGHT_DRAWABLE);
		header2.setTextColor(GetSocial.getInstance().getConfiguration().getTextStyle(enabled ? "segmentSelected" : "segmentNormal").getTextColor());
	}

	/**
	 * Only stores the view; its visibility changes on later clicks, not here.
	 */
	public void setContentView1(View contentView1) {
		this.contentView1 = contentView1;
	}

	public void setContentView2(View contentView2) {
		this.contentView2 = contentView2;
	}
}
