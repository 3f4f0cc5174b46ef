/*
 * Builds a search field cell and inserts it at the top of the controller's content layout, passing
 * section events to the given listener. Text edits can be reported to an optional
 * SearchBarListener, and the other methods expose the field's text, focus, window token and
 * enabled state.
 */
package app.listeners;

import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import binding.BaseSection;
import app.ui.section.SearchTextWatcher;
import app.ui.section.SectionCellView;

public class SearchBar {

	private final SectionCellView searchField;

	public SearchBar(ListViewController controller, BaseSection.EventListener listener, boolean isValid, int hintResId) {
		// Delegates with no SearchBarListener, so no text watcher is attached.
		this(controller, listener, isValid, hintResId, null);
	}

	public SearchBar(ListViewController controller, BaseSection.EventListener listener, boolean isValid, int hintResId, final SearchBarListener searchListener) {
		// Index 0 in addView below puts the field above this layout's existing children; it fills
		// the width and takes the title height dimension.
		LinearLayout parent = (LinearLayout) controller.getView().findViewById(R.id.content_layer);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				controller.getContext().getResources().getDimensionPixelSize(R.dimen.title_height));

		searchField = new SectionCellView(controller.getActivity());
		searchField.setMultiTextEditSubmit(true);
		searchField.setLeftIcon(android.R.drawable.ic_menu_search);
		searchField.setLayoutParams(params);
		searchField.setBackgroundResource(com.dorrefen.bk.R.drawable.bar_background_top_repeat);
		searchField.setSectionListener(listener);
		searchField.setMultiTextEditValue("");
		searchField.setMultiTextEditHint(hintResId);
		if (isValid) {
			searchField.showMultiLineEditor();
		}
		if(searchListener != null) {
			searchField.setMultiTextEditWatcher(new SearchTextWatcher () {
				@Override
				public void afterTextChanged(Editable s) {
					// Runs after every edit: an empty result reports onTextCleared, any other text
					// reports onTextEntered, so either call can repeat.
					if (TextUtils.isEmpty(s.toString())) {
						searchListener.onTextCleared();
					} else {
						searchListener.onTextEntered();
					}
				}
			});
		}

		parent.addView(searchField, 0);
	}

	public interface SearchBarListener{
		void onTextEntered ();
		void onTextCleared ();
	}

	public void clearFocus() {
		searchField.clearFocus();
	}

	public String getText() {
		String result = searchField.getMultiLineTextEditValue();
		// A null value from the field is turned into an empty string.
		return result == null ? "" : result;
	}

	public IBinder getToken() {
		return searchField.getWindowToken();
	}

	public void setEnabled(boolean enabled) {
		searchField.setEnabled(enabled);
	}

}
