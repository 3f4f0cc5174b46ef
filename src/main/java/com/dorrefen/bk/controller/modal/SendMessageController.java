/*
 * Builds a modal editor that either starts a new conversation with one player or adds an entry to
 * an existing discussion. onCreate picks the mode: a serialized "receiver" means a new message
 * with a subject. Without it, the "currentDiscussion" argument supplies the discussion, whose
 * title becomes the bar title. setup wires the message editor in both modes, fills the subject and
 * receiver rows only for a new message, and hides them when answering; in that case it also
 * focuses the editor and asks for the keyboard after a delay. The watchers store typed text in
 * currentTitle and currentMessage, and the submit button routes these to onSendMessage or
 * onAddDiscussionEntry, each of which validates, calls Session.current on an AsyncNetworkTask and
 * closes the modal.
 */
package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Message;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.items.MultiLineEditorItem;
import com.dorrefen.bk.view.items.SimpleHeaderItem;

/**
 * Class to send messages.
 * 
 */
public class SendMessageController extends TitleModalController  {
	
	private MultiLineEditorItem message;
	
	private EditText title;
	
	private SimpleHeaderItem header;
	
	private TextView titleHeader;
	
	private TextView messageHeader;
	
	/**
	 * Non-null only for a new message; its nick labels the receiver row and its id is the send
	 * target.
	 */
	private Player receiver;
	
	private CharSequence currentMessage;
	
	private CharSequence currentTitle;
	
	/**
	 * Used only in answer mode; its title fills the bar and its id addresses the new entry.
	 */
	private Message discussion;

	private int titleLength;

	private int messageLength;

	/**
	 * Derived in onCreate from whether "receiver" was passed; setup, update and the submit
	 * listener all branch on it.
	 */
	private boolean answerModus;
	
	private final TextWatcher messageOnTextChangeHandler = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			SendMessageController.this.messageLength = s.length();
			// The counter shows the current length against maxMessageLength, e.g. 40 typed
			// characters show 40.
			SendMessageController.this.messageHeader.setText(getString(R.string.message_1, messageLength, Session.current.defaultvalues.maxMessageLength.toString()));
			SendMessageController.this.currentMessage = s;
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
			SendMessageController.this.titleLength = s.length();
			SendMessageController.this.titleHeader.setText(getString(R.string.subject, titleLength, Session.current.defaultvalues.maxDiscussionTitleLength.toString()));
			SendMessageController.this.currentTitle = s;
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
			// In answer mode only the message is sent; currentTitle holds the discussion title for
			// the bar.
			if (answerModus == false) {
				onSendMessage(currentTitle, currentMessage);
			} else {
				onAddDiscussionEntry(currentMessage);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The bar title is set here and again below, and the later call wins, so answer mode ends
		// up showing the discussion title.
		this.setTitle(R.string.new_message);
		this.setRightButton(R.drawable.button_submit, this.submitListener);
		Bundle bundle = this.getArguments();
		
		this.receiver = (Player)bundle.getSerializable("receiver");
		// A missing receiver is taken to mean answer mode, so "currentDiscussion" must then be
		// present, because its title is read right away.
		if (this.receiver == null)
		{
			this.answerModus = true;
			this.discussion = (Message)bundle.getSerializable("currentDiscussion");
			this.currentTitle = this.discussion.title;
			this.setTitle(this.currentTitle.toString());
		} else {
			this.setTitle(R.string.new_message);
			this.answerModus = false;
		}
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
	 * Re-finds the views and writes stored text and counters back. It mirrors setup's mode split:
	 * the subject and receiver rows are filled for a new message and hidden when answering.
	 */
	@Override
	public void update() {
		// set message field
		this.messageHeader = (TextView)this.getView().findViewById(R.id.message_length);
		this.messageHeader.setText(this.getString(R.string.message_1, messageLength, Session.current.defaultvalues.maxMessageLength.toString()));
		this.message = (MultiLineEditorItem)this.getView().findViewById(R.id.message_field);
		this.message.setEditText(this.currentMessage);		
		
		// set subject field
		this.titleHeader = (TextView)this.getView().findViewById(R.id.subject_length);
		this.title = (EditText)this.getView().findViewById(R.id.subject_field);
		this.header = (SimpleHeaderItem)this.getView().findViewById(R.id.receiver);		
		if (this.answerModus == false) {
			this.titleHeader.setText(this.getString(R.string.subject, titleLength, Session.current.defaultvalues.maxDiscussionTitleLength.toString()));
			this.title.setText(this.currentTitle, TextView.BufferType.SPANNABLE);
			
			
			// set receiver field
			this.header.setIcon(R.drawable.button_player);
			this.header.setLabel(this.receiver.nick);			
		} else {			
			// The section header above the receiver row is hidden too, so answer mode shows only
			// the message editor.
			TextView receiverHeader = (TextView)this.getView().findViewById(R.id.header);
			receiverHeader.setVisibility(View.GONE);	
			
			this.titleHeader.setVisibility(View.GONE);
			this.title.setVisibility(View.GONE);
			this.header.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Resets both counters to 0 and wires the message editor in both modes. For a new message, the
	 * subject text is set before its watcher and LengthFilter are added, so the initial value is
	 * neither counted nor cut.
	 */
	public void setup() {		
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
		this.message.getEditor().setMinLines(this.getContext().getResources().getInteger(R.integer.editor_minimum_lines));
		
		this.titleHeader = (TextView)this.getView().findViewById(R.id.subject_length);
		this.title = (EditText)this.getView().findViewById(R.id.subject_field);
		this.header = (SimpleHeaderItem)this.getView().findViewById(R.id.receiver);
		if (this.answerModus == false) {
			this.titleHeader.setText(this.getString(R.string.subject, titleLength, Session.current.defaultvalues.maxDiscussionTitleLength.toString()));

			InputFilter[] titleFilterArray =  new InputFilter[1];		
			titleFilterArray[0] = new InputFilter.LengthFilter(Session.current.defaultvalues.maxDiscussionTitleLength);
			
			this.title.setText(this.currentTitle, TextView.BufferType.SPANNABLE);
			this.title.addTextChangedListener(this.titleOnTextChangeHandler);
			this.title.setFilters(titleFilterArray);
			
			
			// The receiver row is labelled with the single player's nick, with cutLabel called
			// first as in the massmail editor.
			this.header.cutLabel();
			this.header.setIcon(R.drawable.button_player);
			this.header.setLabel(this.receiver.nick);
		} else {			
			TextView receiverHeader = (TextView)this.getView().findViewById(R.id.header);
			receiverHeader.setVisibility(View.GONE);	
			
			this.titleHeader.setVisibility(View.GONE);
			this.title.setVisibility(View.GONE);
			this.header.setVisibility(View.GONE);
			
			// focus the message editor and open the keyboard once the view is laid out
			this.message.getEditor().postDelayed(new Runnable() {			
				@Override
				public void run() {
					SendMessageController.this.message.getEditor().requestFocus();

					InputMethodManager inputMethodManager = (InputMethodManager) SendMessageController.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(SendMessageController.this.message.getEditor(), InputMethodManager.SHOW_IMPLICIT);
				}
			}, 500);
		}
	}

	/**
	 * Subject and message are checked together; a subject with empty text shows the dialog and
	 * sends nothing.
	 */
	public void onSendMessage(final CharSequence title, final CharSequence content) {
		if (title == null || title.length() == 0 || content == null || content.length() == 0) {
			this.showInfoDialog();
			return;
		}
		
		AsyncNetworkTask.NetworkTask task = new AsyncNetworkTask.NetworkTask() {
			
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// The single receiver's numeric id is sent in its string form.
				Session.current.sendMessage(title.toString(), content.toString(), String.valueOf(SendMessageController.this.receiver.id));
			}
						
			@Override
			public void onPostExecute() {
				SendMessageController.this.close();
			}
		};
		
		AsyncNetworkTask.run(getActivity(), task);
	}
	
	/**
	 * Answer path: only the message is checked, and it goes to the discussion id read in onCreate.
	 */
	public void onAddDiscussionEntry(final CharSequence content) {
		if (content == null || content.length() == 0) {
			this.showInfoDialog();
			return;
		}
		
		AsyncNetworkTask.NetworkTask task = new AsyncNetworkTask.NetworkTask() {
			
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.answerMessage(SendMessageController.this.discussion.id, content.toString());
			}
						
			@Override
			public void onPostExecute() {
				SendMessageController.this.close();
			}
		};
		
		AsyncNetworkTask.run(getActivity(), task);
	}
	
	/**
	 * One dialog serves both send paths and always shows the content-not-defined text; OK just
	 * dismisses it and keeps the typed text.
	 */
	public void showInfoDialog() {
		String title = getString(R.string.invalid_input);
		String message = getString(R.string.content_is_not_defined);

		new BkAlertDialog.Builder(SendMessageController.this.getActivity())
		.setTitle(title)
		.setMessage(message)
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
