/*
 * Shows an editor for the player's alliance description inside a titled modal and submits the text
 * to the server. onCreate sets the title and a submit button. onViewCreated calls setup, which
 * reads the description from the session's alliance, fills the length header and the editor,
 * attaches the text watcher and caps input at the configured maximum. The watcher keeps
 * currentDescription and stringLength in step with every edit, and update writes them back into
 * freshly looked-up views. Submitting sends the text through an AsyncNetworkTask and closes the
 * modal in its onPostExecute.
 */
package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.model.Session;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.items.MultiLineEditorItem;

public class ChangeAllianceDescriptionController extends TitleModalController {

	/**
	 * Latest editor text, read by update and by the submit listener; setup seeds it from the
	 * alliance and every edit replaces it, so it is null only while the alliance has no
	 * description and nothing has been typed.
	 */
	private CharSequence currentDescription;

	private MultiLineEditorItem editor;

	/**
	 * Count shown in the header; always the length of currentDescription, or 0 when that is null.
	 */
	private int stringLength;

	private TextView header;
	
	/**
	 * Only onTextChanged does any work, so the header, update and submit all see the same text
	 * after every keystroke.
	 */
	private final TextWatcher messageOnTextChangeHandler = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			stringLength = s.length();
			// Refreshes the counter with the new length and the configured maximum, which is
			// passed as a string.
			header.setText(getString(R.string.description_1, stringLength, Session.current.defaultvalues.maxAllianceDescriptionLength
					.toString()));
			currentDescription = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public void onCreate() {
		super.onCreate();
		setTitle(R.string.description);
		setRightButton(R.drawable.button_submit, submitChangeListener);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setup();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = super.onCreateView(inflater, container);

		FrameLayout contentView = (FrameLayout) v.findViewById(R.id.content);
		inflater.inflate(R.layout.controller_alliance_description_view, contentView, true);

		return v;
	}

	@Override
	public void update() {
		// Looks both views up again instead of trusting the fields, then restores the stored count
		// and text into them.
		header = ((TextView) getView().findViewById(R.id.description_length));
		header.setText(getString(R.string.description_1, stringLength, Session.current.defaultvalues.maxAllianceDescriptionLength
				.toString()));
		editor = (MultiLineEditorItem) getView().findViewById(R.id.description_field);
		editor.setEditText(currentDescription);
	}

	public void setup() {
		Alliance ally = Session.current.player.getAlliance();
		currentDescription = ally.getDescription();

		// A null description counts as zero characters, so the header still gets a number.
		if (currentDescription != null)
			stringLength = currentDescription.length();
		else
			stringLength = 0;

		header = ((TextView) getView().findViewById(R.id.description_length));
		header.setText(getString(R.string.description_1, stringLength, Session.current.defaultvalues.maxAllianceDescriptionLength
				.toString()));
		editor = (MultiLineEditorItem) getView().findViewById(R.id.description_field);
		editor.setEditText(currentDescription);
		// The watcher is added only after setEditText, so filling in the initial text does not
		// reach it.
		editor.getEditor().addTextChangedListener(messageOnTextChangeHandler);

		// A single LengthFilter replaces any filters the editor had and rejects input beyond the
		// maximum, including pasted text.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(Session.current.defaultvalues.maxAllianceDescriptionLength);
		editor.getEditor().setFilters(filterArray);

	}

	public void onChangeAllianceDescription(final String description) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// Passes null as the first value and the new text as the second.
				Session.current.changeAllianceData(null, description);
			}

			@Override
			public void onPostExecute() {
				close();
			}
		});
	}

	private final View.OnClickListener submitChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null description is sent as an empty string.
			onChangeAllianceDescription(currentDescription != null ? currentDescription.toString() : "");
		}
	};

}
