/*
 * Separator row that inflates its own layout with header, separator and footer text views. refresh
 * hides all three, and showSeparator, setHeader and setFooter reveal them after binding. Header
 * text uses the PRIMARY typeface and footer text the SECONDARY one. Label is an immutable value
 * object built only through its three static factories.
 */
package app.ui.section;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.TypefaceManager;

public class SeparatorCell extends BaseSectionCell {

	private final TextView headerView;
	private final TextView separatorView;
	private final TextView footerView;

	public SeparatorCell(BkActivity activity) {
		this(activity, null);
	}

	public SeparatorCell(BkActivity activity, AttributeSet attrs) {
		super(activity, attrs);

		// Inflating with this as the root attaches the layout to the cell, so v is the cell
		// itself.
		View v = LayoutInflater.from(activity).inflate(R.layout.section_cell_separator_view, this);
		headerView = (TextView) v.findViewById(R.id.header);
		separatorView = (TextView) v.findViewById(R.id.separator);
		footerView = (TextView) v.findViewById(R.id.footer);
	}

	@Override
	protected void refresh() {
		headerView.setVisibility(View.GONE);
		separatorView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	public void showSeparator() {
		separatorView.setVisibility(View.VISIBLE);
	}

	/**
	 * A null label shows empty text but still makes the footer visible, keeping its space. A
	 * non-zero iconRes draws the icon to the left of the text.
	 */
	public void setFooter(Label label) {
		if (label == null) {
			footerView.setText("");
		} else {
			footerView.setTypeface(bkContext.getTypefaceManager().getTypeface(TypefaceManager.FontType.SECONDARY));
			footerView.setText(label.text);

			if (label.iconRes != 0) {
				footerView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(label.iconRes), null, null, null);
			}
		}

		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Same rules as setFooter: null gives visible empty text, and a non-zero icon is drawn on the
	 * left.
	 */
	public void setHeader(Label label) {
		if (label == null) {
			headerView.setText("");
		} else {
			headerView.setTypeface(bkContext.getTypefaceManager().getTypeface(TypefaceManager.FontType.PRIMARY));
			headerView.setText(label.text);

			if (label.iconRes != 0) {
				headerView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(label.iconRes), null, null, null);
			}
		}

		headerView.setVisibility(View.VISIBLE);
	}

	/**
	 * The private constructor leaves the factories as the only way in. ofText sets neither icon
	 * nor tag, ofIcon sets both, and ofTagged sets a tag with iconRes 0.
	 */
	public static class Label {
		public final CharSequence text;
		public final int iconRes;
		public final Object tag;

		private Label(CharSequence text, int iconRes, Object tag) {
			this.text = text;
			this.iconRes = iconRes;
			this.tag = tag;
		}

		public static Label ofText(CharSequence text) {
			return new Label(text, 0, null);
		}

		public static Label ofIcon(CharSequence text, int iconRes, Object tag) {
			return new Label(text, iconRes, tag);
		}

		public static Label ofTagged(CharSequence text, Object tag) {
			return new Label(text, 0, tag);
		}
	}
}
