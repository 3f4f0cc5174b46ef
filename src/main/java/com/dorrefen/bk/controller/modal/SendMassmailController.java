/*
 * Builds a modal editor for one message sent to a whole group of players, read from the "members"
 * argument. It inflates the shared send layout. setup then fills the receiver row with the group's
 * text form, adds length filters and watchers to the subject and message editors, and resets the
 * counters. The watchers copy the typed text into currentTitle and currentMessage, which the
 * submit button passes to onSendMassmail. That method requires both to be non-empty before sending
 * through Session.current on an AsyncNetworkTask and closing the modal.
 */
package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.items.MultiLineEditorItem;
import com.dorrefen.bk.view.items.SimpleHeaderItem;

/**
 * Class to send massmail.
 * 
 */
public class SendMassmailController extends TitleModalController  {
	
	private MultiLineEditorItem message;
	private EditText title;
	private SimpleHeaderItem header;
	
	private TextView titleHeader;
	private TextView messageHeader;
	/**
	 * Set in onCreate from the serialized "members" argument. setup, update and the send task all
	 * dereference it, so that argument is required.
	 */
	private Players receivers;
	
	/**
	 * Last text seen by the message watcher; submit and update read this field, not the editor.
	 */
	private CharSequence currentMessage;
	private CharSequence currentTitle;
	private int titleLength;
	private int messageLength;

	private final TextWatcher messageOnTextChangeHandler = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			SendMassmailController.this.messageLength = s.length();
			// The counter pairs the current length with maxMessageLength; for example, 12 typed
			// characters show 12 against that limit.
			SendMassmailController.this.messageHeader.setText(getString(R.string.message_1, messageLength, Session.current.defaultvalues.maxMessageLength.toString()));
			SendMassmailController.this.currentMessage = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private final TextWatcher titleOnTextChangeHandler = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			SendMassmailController.this.titleLength = s.length();
			// The subject limit is maxDiscussionTitleLength, the same limit the direct-message
			// editor uses.
			SendMassmailController.this.titleHeader.setText(getString(R.string.subject, titleLength, Session.current.defaultvalues.maxDiscussionTitleLength.toString()));
			SendMassmailController.this.currentTitle = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private final View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends whatever the watchers last stored. Before any typing both fields are null, so
			// validation stops the send.
			onSendMassmail(currentTitle, currentMessage);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		this.setTitle(R.string.new_message);
		this.setRightButton(R.drawable.button_submit, this.submitListener);
		this.receivers = (Players)this.getArguments().getSerializable("members");
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();		

		this.setup();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = super.onCreateView(inflater, container);
		FrameLayout content = (FrameLayout)v.findViewById(R.id.content);
		inflater.inflate(R.layout.controller_send_massmail, content, true);
		return v;
	}

	/**
	 * Refreshes every view from stored state: the counters, the editor text, and the receiver row
	 * label from receivers.toString(). Unlike setup, it does not call cutLabel or add watchers and
	 * filters.
	 */
	@Override
	public void update() {
		String receiver = this.receivers.toString();

		// set message field
		this.messageHeader = (TextView)this.getView().findViewById(R.id.message_length);
		this.messageHeader.setText(this.getString(R.string.message_1, messageLength, Session.current.defaultvalues.maxMessageLength.toString()));
		this.message = (MultiLineEditorItem)this.getView().findViewById(R.id.message_field);
		this.message.setEditText(this.currentMessage);		

		// set subject field
		this.titleHeader = (TextView)this.getView().findViewById(R.id.subject_length);
		this.titleHeader.setText(this.getString(R.string.subject, titleLength, Session.current.defaultvalues.maxDiscussionTitleLength.toString()));
		this.title = (EditText)this.getView().findViewById(R.id.subject_field);
		this.title.setText(this.currentTitle, TextView.BufferType.SPANNABLE);

		// set receiver field
		this.header = (SimpleHeaderItem)this.getView().findViewById(R.id.receiver);
		this.header.setIcon(R.drawable.button_player);
		this.header.setLabel(receiver);
	}

	/**
	 * Resets both counters to 0, then wires message and subject in the same order: initial text
	 * first, then watcher and LengthFilter. Because the text comes first, the stored value neither
	 * fires a watcher nor is cut by a filter. Last, it labels the receiver row.
	 */
	public void setup() {
		String receiver = this.receivers.toString();

		this.titleLength = 0;
		this.messageLength = 0;

		this.messageHeader = (TextView)this.getView().findViewById(R.id.message_length);
		this.messageHeader.setText(this.getString(R.string.message_1, messageLength, Session.current.defaultvalues.maxMessageLength.toString()));

		InputFilter[] messageFilterArray =  new InputFilter[1];
		messageFilterArray[0] = new InputFilter.LengthFilter(Session.current.defaultvalues.maxMessageLength);
		this.message = (MultiLineEditorItem)this.getView().findViewById(R.id.message_field);	
		this.message.setEditText(this.currentMessage);
		this.message.getEditor().addTextChangedListener(this.messageOnTextChangeHandler);
		this.message.getEditor().setFilters(messageFilterArray);
		// The minimum line count comes from an integer resource, so the editor keeps that height
		// even when it is empty.
		this.message.getEditor().setMinLines(this.getContext().getResources().getInteger(R.integer.editor_minimum_lines));

		this.titleHeader = (TextView)this.getView().findViewById(R.id.subject_length);
		this.titleHeader.setText(this.getString(R.string.subject, titleLength, Session.current.defaultvalues.maxDiscussionTitleLength.toString()));

		InputFilter[] titleFilterArray =  new InputFilter[1];
		titleFilterArray[0] = new InputFilter.LengthFilter(Session.current.defaultvalues.maxDiscussionTitleLength);
		this.title = (EditText)this.getView().findViewById(R.id.subject_field);
		this.title.setText(this.currentTitle, TextView.BufferType.SPANNABLE);
		this.title.addTextChangedListener(this.titleOnTextChangeHandler);
		this.title.setFilters(titleFilterArray);

		this.header = (SimpleHeaderItem)this.getView().findViewById(R.id.receiver);
		// cutLabel is called before the label is set, in the same order as in the direct-message
		// editor.
		this.header.cutLabel();		
		this.header.setIcon(R.drawable.button_player);
		this.header.setLabel(receiver);
	}

	/**
	 * Subject and content are checked together; a filled subject with empty content still shows
	 * the dialog and sends nothing.
	 */
	public void onSendMassmail(final CharSequence subject, final CharSequence content) {
		if (subject == null || subject.length() == 0 || content == null || content.length() == 0) {
			this.showInfoDialog();
			return;
		}

		AsyncNetworkTask.NetworkTask task = new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// The ids of all receivers go through IdCollections.toList and
				// StringUtils.urlArray to form sendMessage's receiver argument; the direct-message
				// editor passes a single id there instead.
				Session.current.sendMessage(subject.toString(), content.toString(), StringUtils.urlArray(IdCollections.toList(SendMassmailController.this.receivers.getIds())));
			}

			@Override
			public void onPostExecute() {
				SendMassmailController.this.close();
			}
		};

		AsyncNetworkTask.run(getActivity(), task);
	}

	/**
	 * Shows the same text for a missing subject or missing content, because onSendMassmail checks
	 * both at once.
	 */
	public void showInfoDialog() {
		new BkAlertDialog.Builder(SendMassmailController.this.getActivity())
		.setTitle(getString(R.string.invalid_input))
		.setMessage(getString(R.string.content_or_subject_are_not_defined))
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();						

			}
		})
		.create()
		.show();
	}

}
