/*
 * Section binder whose bindView leaves every cell untouched, so rows it handles keep whatever
 * content their layout already gives them.
 */
package app.fortress;

import android.view.View;

import binding.SectionBinder;
import com.dorrefen.bk.activity.BkActivity;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class EmptyUpgradeCellBinder extends SectionBinder {

	public EmptyUpgradeCellBinder(Itemized data, BkActivity activity, EventListener sectionCommandExecutor) {
		super(data, activity, sectionCommandExecutor);
	}

	@Override
	public void bindView(View cell, SectionItem item) {
	}
}
