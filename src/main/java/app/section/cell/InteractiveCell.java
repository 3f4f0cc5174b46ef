package app.section.cell;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.ui.section.BaseSectionCell;

/**
 * This is the base class for all interactive cells. It takes a view as an argument which will be
 * added as a child to this cell.
 * 
 * It adds the ability to get all relevant event via isSelectEvent etc.
 * 
 */
public abstract class InteractiveCell extends BaseSectionCell {
	/**
	 * The given view is added as a child, so it must not already have a parent.
	 */
	public InteractiveCell(BkActivity context, View view) {
		super(context);
		this.addView(view);
	}
	
	/**
	 * An event targets this cell when its position equals this view's id.
	 */
	public boolean isSelectEvent(SectionEvent event) {
		return event.getPosition() == this.getId() && event.isClick();
	}
	
	public boolean isAltSelectEvent(SectionEvent event) {
		return event.getPosition() == this.getId() && event.isLongClick();
	}
}
