/*
 * Displays one habitat row: icon, name, points, caption areas on four sides, a left timer, a right
 * icon and counter, a check mark and a divider. refresh hides every part, empties the caption
 * containers, resets the name colour and re-enables the row. Callers then use the setters and add
 * methods, each of which makes its part visible. Anything not set after a refresh therefore stays
 * hidden, so setters must run after bind, not before it. Selection is shown only by the check
 * icon, and disabling the row hides it.
 */
package app.ui.section;

import android.view.View;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.FlowLayout;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.ui.view.CaptionView;
import com.dorrefen.bk.ui.view.basic.BkImageView;
import com.dorrefen.bk.ui.view.basic.BkTextView;

import app.habitat2.CaptionEntry;
import app.section.cell.InteractiveCell;

public class HabitatCell extends InteractiveCell {

	private final BkImageView iconView;
	private final ScaledTextView nameText;
	private final FlowLayout topCaptions;
	private final BkTextView pointsText;
	private final FlowLayout bottomCaptions;
	private final LinearLayout leftCaptions;
	private final LinearLayout rightCaptions;
	private final BkTextView leftTimer;
	private final BkImageView rightIcon;
	private final BkTextView rightCounter;
	private final BkImageView checkIcon;
	private final BkImageView dividerView;

	public HabitatCell(BkActivity activity, View v) {
		super(activity, v);

		setFocusable(false);
		setFocusableInTouchMode(false);

		// Child views are looked up in the passed layout view v rather than in this cell.
		nameText = (ScaledTextView) v.findViewById(R.id.habitat_name);
		iconView = (BkImageView) v.findViewById(R.id.habitat_icon);
		pointsText = (BkTextView) v.findViewById(R.id.habitat_points);
		topCaptions = (FlowLayout) v.findViewById(R.id.top_caption_section);
		bottomCaptions = (FlowLayout) v.findViewById(R.id.bottom_caption_section);
		leftCaptions = (LinearLayout) v.findViewById(R.id.left_caption_section);
		rightCaptions = (LinearLayout) v.findViewById(R.id.right_caption_section);
		leftTimer = (BkTextView) v.findViewById(R.id.left_timer);
		rightIcon = (BkImageView) v.findViewById(R.id.right_summary_icon);
		rightCounter = (BkTextView) v.findViewById(R.id.right_summary_counter);
		checkIcon = (BkImageView) v.findViewById(R.id.check_habitat);
		dividerView = (BkImageView) v.findViewById(R.id.divider);
		// Typefaces are applied once here; refresh never resets them.
		applyTypefaces();
	}

	/**
	 * An imgResId of 0 produces a text-only caption. A textColor of -1 keeps the caption's default
	 * colour, and because -1 is also the int of opaque white, passing white leaves the default.
	 */
	private CaptionView createCaption(int imgResId, CharSequence text, int textColor) {
		CaptionView captionView = new CaptionView(getContext());

		if (imgResId == 0) {
			captionView.setText(text);
		} else {
			captionView.setIconAndText(imgResId, text, 2);
		}

		if (textColor != -1) {
			captionView.setTextColor(textColor);
		}

		return captionView;
	}

	private void applyTypefaces() {
		TypefaceManager manager = bkContext.getTypefaceManager();
		nameText.setTypeface(manager.getTypeface(TypefaceManager.FontType.CASTLE_NAME));

		pointsText.setTypeface(manager.getTypeface(TypefaceManager.FontType.SECONDARY));
		leftTimer.setTypeface(manager.getTypeface(TypefaceManager.FontType.SECONDARY));
		rightCounter.setTypeface(manager.getTypeface(TypefaceManager.FontType.SECONDARY));
	}

	@Override
	protected void refresh() {
		iconView.setVisibility(View.GONE);
		nameText.setVisibility(View.GONE);
		// The name colour is reset because setHabitatNameColor persists across binds otherwise.
		nameText.setTextColor(bkContext.getResources().getColor(R.color.text_black));
		pointsText.setVisibility(View.GONE);
		topCaptions.setVisibility(View.GONE);
		// The add methods append, so without removeAllViews captions would pile up each time a
		// reused row is rebound.
		topCaptions.removeAllViews();
		bottomCaptions.setVisibility(View.GONE);
		bottomCaptions.removeAllViews();
		leftCaptions.setVisibility(View.GONE);
		leftCaptions.removeAllViews();
		rightCaptions.setVisibility(View.GONE);
		rightCaptions.removeAllViews();
		leftTimer.setVisibility(View.GONE);
		rightIcon.setVisibility(View.GONE);
		rightCounter.setVisibility(View.GONE);
		checkIcon.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);

		setEnabled(true);
	}

	/**
	 * Each call appends one more view, and repeated calls stack entries in call order.
	 */
	public void addBottomCaptionView(CaptionEntry entry) {
		bottomCaptions.addView(entry.createView(getContext()));
		bottomCaptions.setVisibility(View.VISIBLE);
	}

	public void addLeftCaption(int imgResId, CharSequence text, int textColor) {
		leftCaptions.addView(createCaption(imgResId, text, textColor));
		leftCaptions.setVisibility(View.VISIBLE);
	}

	public void addRightCaption(int imgResId, CharSequence text, int textColor) {
		rightCaptions.addView(createCaption(imgResId, text, textColor));
		rightCaptions.setVisibility(View.VISIBLE);
	}

	public void addTopCaptionView(CaptionEntry entry) {
		topCaptions.addView(entry.createView(getContext()));
		topCaptions.setVisibility(View.VISIBLE);
	}

	public void showDivider() {
		dividerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		iconView.setEnabled(enabled);
		nameText.setEnabled(enabled);
		pointsText.setEnabled(enabled);
		topCaptions.setEnabled(enabled);
		bottomCaptions.setEnabled(enabled);
		leftCaptions.setEnabled(enabled);
		rightCaptions.setEnabled(enabled);
		leftTimer.setEnabled(enabled);
		rightIcon.setEnabled(enabled);
		rightCounter.setEnabled(enabled);
		checkIcon.setEnabled(enabled);
		dividerView.setEnabled(enabled);

		if (!enabled) {
			setSelected(false);
		}
	}

	public void setHabitatIcon(int iconResId) {
		iconView.setImageResource(iconResId);
		iconView.setVisibility(View.VISIBLE);
	}

	public void setHabitatName(CharSequence name) {
		nameText.setText(name);
		nameText.setVisibility(View.VISIBLE);
	}

	/**
	 * Changes only the colour; the name stays hidden until setHabitatName is called.
	 */
	public void setHabitatNameColor(int color) {
		nameText.setTextColor(color);
	}

	public void setHabitatPoints(CharSequence points) {
		pointsText.setText(points);
		pointsText.setVisibility(View.VISIBLE);
	}

	public void setLeftTimer(CharSequence time) {
		leftTimer.setText(time);
		leftTimer.setVisibility(View.VISIBLE);
	}

	public void setRightCounter(CharSequence counter) {
		rightCounter.setText(counter);
		rightCounter.setVisibility(View.VISIBLE);
	}

	public void setRightIcon(int iconResId) {
		rightIcon.setImageResource(iconResId);
		rightIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSelected(boolean selected) {
		checkIcon.setSelected(selected);
		checkIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
	}
}
