/*
 * Base for list rows that are RelativeLayouts bound to a section item. bind stores the section,
 * the item and the section's event listener, then calls the subclass's refresh, so refresh can
 * rely on all three fields being set. setSectionListener swaps the listener and makes the whole
 * row report CLICK events carrying the row's own view id.
 */
package app.ui.section;

import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import binding.BaseSection;
import binding.BaseSection.EventListener;
import sectionlist.SectionItem;

public abstract class BaseSectionCell extends RelativeLayout implements SectionBindable {

	protected final BkActivity activity;
	protected final BkContext bkContext;

	protected SectionItem sectionItem;
	protected BaseSection section;
	protected EventListener sectionListener;

	public BaseSectionCell(BkActivity activity) {
		this(activity, null);
	}

	public BaseSectionCell(BkActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		this.bkContext = activity.getBkContext();
	}

	@Override
	public void bind(BaseSection section, SectionItem sectionItem) {
		this.section = section;
		this.sectionItem = sectionItem;
		// Every bind takes the listener from the section, replacing one set earlier through
		// setSectionListener.
		this.sectionListener = section.getEventListener();

		refresh();
	}

	protected abstract void refresh();

	public BaseSection getSection() {
		return section;
	}

	public SectionItem getSectionItem() {
		return sectionItem;
	}

	public void setSectionListener(EventListener listener) {
		this.sectionListener = listener;

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sectionListener is read at click time, so a listener swapped later still
				// receives the event.
				sectionListener.onEvent(new SectionEvent(section, BaseSectionCell.this, sectionItem, getId(),
						SectionEvent.TYPE.CLICK, false));
			}
		});
	}

}
