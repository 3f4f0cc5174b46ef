package com.dorrefen.bk.controller.modal;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;

/**
 * A modal that searches: what the user types into its field goes to requestData when submitted,
 * the results show in its list, and a click on a result row goes to onItemClick.
 */
public abstract class SearchController extends TitleModalController {

	private EditText searchField;

	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = super.onCreateView(inflater, container);
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		searchField = new EditText(inflater.getContext());
		searchField.setSingleLine(true);
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				hideKeyboard(view.getWindowToken());
				requestData(view.getText().toString().trim());
				return true;
			}
		});
		list = new ListView(inflater.getContext());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchController.this.onItemClick(view);
			}
		});
		layout.addView(searchField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		((FrameLayout) v.findViewById(R.id.content)).addView(layout);
		return v;
	}

	/** Sends the search for the query; the results are set with setAdapter and setUpList. */
	protected abstract void requestData(String query);

	/** A result row was clicked. */
	protected abstract void onItemClick(View view);

	public void setHint(int resId) {
		searchField.setHint(resId);
	}

	public void setAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
	}

	/** Shows the results from the top, or says that the search found nothing. */
	public void setUpList() {
		list.setSelection(0);
		if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
			new BkAlertDialog.Builder(getActivity()).setMessage(R.string.search_no_hits)
					.setDismissButton(R.string.ok).create().show();
		}
	}

	/** Tells the user that the query is too short to be sent. */
	public void showInfoDialog() {
		new BkAlertDialog.Builder(getActivity()).setMessage(R.string.the_search_text_you_entered_is_too_short)
				.setDismissButton(R.string.ok).create().show();
	}
}
