/*
 * Adds two rows of captions, an upper and a lower flow layout, to a primary cell. Every add call
 * builds a new view and appends it, so captions accumulate until refresh empties both rows; the
 * upper and lower add methods all funnel into addUpCaptionFull and addDownCaptionFull. White is
 * treated as the default colour, and only a different colour is applied to the caption text. The
 * primary text overrides make that text visible before delegating.
 */
package app.section.cell;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.FlowLayout;
import com.dorrefen.bk.ui.view.CaptionView;
import com.dorrefen.bk.ui.view.basic.BkImageView;

/**
 * Is Caption Section cell.
 * 
 *  
 */
public class CaptionCell extends PrimaryCell {
	private final FlowLayout upCaptionLayout;
	private final FlowLayout downCaptionLayout;
	
	/**
	 * Constructor
	 * @param context
	 * @param view
	 */
	public CaptionCell(BkActivity context, View view) {
		super(context, view);
		
		this.upCaptionLayout = (FlowLayout) view.findViewById(R.id.caption_up_layout);
		this.downCaptionLayout = (FlowLayout) view.findViewById(R.id.caption_down_layout);
	}
	
	public void addUpCaptionColored(int resourceId, int color, CharSequence text) {
		this.addUpCaptionFull(resourceId, text, Gravity.NO_GRAVITY, color);
	}

	/**
	 * Fill up caption row with image and text
	 * @param resourceId resource id of the image to set
	 * @param text text to set
	 */
	public void addUpCaption(int resourceId, CharSequence text) {
		this.addUpCaptionColored(resourceId, Color.WHITE, text);
	}
	
	public void addUpCaptionAligned(int resourceId, CharSequence text, int align) {
		this.addUpCaptionFull(resourceId, text, align, Color.WHITE);
	}
	
	/**
	 * Add caption view into upper layout
	 * @param resourceId image resource to set
	 * @param text text to set
	 * @param align caption align {@link Gravity}
	 * @param color textView text color
	 */
	public void addUpCaptionFull(int resourceId, CharSequence text, int align, int color) {
		// With null or an empty String there is no text to show, so the upper row gets a bare
		// image held to at least the icon_min_size dimension on both sides instead of a
		// CaptionView.
		if (text == null || "".equals(text)) {
			BkImageView iv = new BkImageView(this.getContext());
			int minSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.icon_min_size);
			iv.setMinimumWidth(minSize);
			iv.setMinimumHeight(minSize);
			iv.setImageResource(resourceId);
			this.upCaptionLayout.addView(iv);
		} else {
			CaptionView cv = new CaptionView(this.getContext());
			cv.setCaption(resourceId, text, align);
			// Color.WHITE leaves the CaptionView's own text colour untouched; for example
			// addUpCaption passes WHITE and so never reaches setTextColor.
			if (color != Color.WHITE) {
				cv.setTextColor(color);
			}
			this.upCaptionLayout.addView(cv);
		}
		// Each add shows the row, even if it was hidden before.
		this.upCaptionLayout.setVisibility(View.VISIBLE);
	}
	
	public void addDownCaptionColored(int resourceId, int color, CharSequence text) {
		this.addDownCaptionFull(resourceId, text, Gravity.NO_GRAVITY, color);
	}
	
	public void addDownCaption(int resourceId, CharSequence text) {
		this.addDownCaptionAligned(resourceId, text, Gravity.NO_GRAVITY);
	}
	
	public void addDownCaptionAligned(int resourceId, CharSequence text, int align) {
		this.addDownCaptionFull(resourceId, text, align, Color.WHITE);
	}
	
	public void addDownCaptionFull(int resourceId, CharSequence text, int align, int color) {
		// Unlike the upper row, the lower row always gets a CaptionView, even for null or empty
		// text.
		CaptionView cv = new CaptionView(this.getContext());
		cv.setCaption(resourceId, text, align);
		if (color != Color.WHITE) {
			cv.setTextColor(color);
		}
		
		this.downCaptionLayout.addView(cv);
		this.downCaptionLayout.setVisibility(View.VISIBLE);
	}
	
	public void centerPrimaryText() {
		primaryText.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		// Reset for reuse: both rows are emptied and the lower row is hidden.
		this.upCaptionLayout.removeAllViews();
		this.downCaptionLayout.removeAllViews();
		this.downCaptionLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void setPrimaryText(CharSequence text) {
		// The primary text is made visible before delegating, so setting any text shows it even if
		// it had been hidden.
		this.primaryText.setVisibility(View.VISIBLE);
		super.setPrimaryText(text);
	}
	
	@Override
	public void setPrimaryText(int resourceId) {
		this.primaryText.setVisibility(View.VISIBLE);
		super.setPrimaryText(resourceId);
	}
	
	@Override
	public void setPrimaryTextColorRes(int colorResourceId) {
		this.primaryText.setVisibility(View.VISIBLE);
		super.setPrimaryTextColorRes(colorResourceId);
	}
}
