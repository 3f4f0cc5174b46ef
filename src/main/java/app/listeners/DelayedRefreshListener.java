package app.listeners;

import android.os.Handler;
import android.view.View;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import binding.BaseSection;
import app.ui.section.SectionCellView;

/**
 * {@link BaseSection.EventListener} implementation which refreshes the controller when a search field changes:
 * immediately when editing is finished, otherwise after a short delay.
 */
public class DelayedRefreshListener implements BaseSection.EventListener {

	private transient Runnable refreshTask;
	private final ListViewController controller;
	private Handler handler;

	public DelayedRefreshListener(ListViewController controller) {
		this.controller = controller;
	}

	/**
	 * Must be called before cancel or handleSectionEvent; until then handler and refreshTask are
	 * null and those calls throw.
	 */
	public void init() {
		handler = new Handler();
		refreshTask = new Runnable() {
			@Override
			public void run() {
				controller.refresh();
			}
		};
	}

	public void cancel() {
		// A null token removes every pending callback and message on this handler, not just the
		// refresh.
		handler.removeCallbacksAndMessages(null);
	}


	@Override
	public boolean handleSectionEvent(SectionEvent event) {
		View v = event.getView();
		if(v instanceof SectionCellView){
			SectionCellView sectionCellView = (SectionCellView)v;
			// Any pending refresh is dropped first, so rapid typing produces one refresh 500 ms
			// after the last keystroke.
			handler.removeCallbacks(refreshTask);
			if(sectionCellView.isMultiLineTextEvent(event)){
				//editing finished: refresh immediately
				controller.refresh();
			}else{
				//delayed refresh after typing
				handler.postDelayed(refreshTask, 500L);
			}
			return true;
		}
		return false;
	}
}
