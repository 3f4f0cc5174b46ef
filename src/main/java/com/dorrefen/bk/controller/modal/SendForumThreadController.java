/*
 * Builds a modal editor that either opens a new forum thread with a subject and a message, or
 * posts an answer into an existing thread with a message only. onCreate picks the mode by whether
 * a "topic" argument is present. onCreateView inflates the shared send layout into the base
 * modal's content frame. setup then hides the receiver row, adds length filters and text watchers,
 * and hides the subject in answer mode. The watchers keep currentTitle, currentMessage and the
 * length counters in step with what is typed, and the submit button reads those fields, validates
 * them and runs the matching Session call on an AsyncNetworkTask that closes the modal in
 * onPostExecute.
 */
package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.items.MultiLineEditorItem;
import com.dorrefen.bk.view.items.SimpleHeaderItem;

/**
 * Class to create forum threads and answer to them.
 * 
 */
public class SendForumThreadController extends TitleModalController  {
	
	private MultiLineEditorItem message;

	private EditText title;
	
	private TextView titleHeader;
	
	private TextView messageHeader;
	/**
	 * Set only in answer mode, from the "id" argument; Bundle.getInt yields 0 when that key is
	 * absent.
	 */
	private Integer threadId;
	
	/**
	 * Last text the message watcher saw. Submit sends this field rather than reading the editor,
	 * and update writes it back into the editor.
	 */
	private CharSequence currentMessage;
	
	private CharSequence currentTitle;

	/**
	 * Shown in the subject counter; reset to 0 in setup and changed only by the title watcher.
	 */
	private int titleLength;

	private int messageLength;

	/**
	 * True when replying to an existing thread: the subject row is hidden and submit posts an
	 * entry instead of a thread.
	 */
	private boolean answerModus;

	private final TextWatcher messageOnTextChangeHandler = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: typing "Hello" gives 5, so the header is formatted with 5 and the forum
			// message maximum. The LengthFilter added in setup stops typing past that maximum.
			SendForumThreadController.this.messageLength = s.length();
			SendForumThreadController.this.messageHeader.setText(getString(R.string.message_1, messageLength, Session.current.defaultvalues.maxForumMessageLength.toString()));
			SendForumThreadController.this.currentMessage = s;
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
			SendForumThreadController.this.titleLength = s.length();
			// Same counter scheme as the message, but against maxForumTopicLength.
			SendForumThreadController.this.titleHeader.setText(getString(R.string.subject, titleLength, Session.current.defaultvalues.maxForumTopicLength.toString()));
			SendForumThreadController.this.currentTitle = s;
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
			// The mode is fixed once in onCreate. In answer mode currentTitle holds the thread
			// topic, which is shown in the title bar but never sent.
			if (answerModus == false) {
				onCreateThread(currentTitle, currentMessage);
			} else {
				onCreateEntry(currentMessage);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Bundle args = this.getArguments();
		// A non-null "topic" switches to answer mode and also serves as the title bar text.
		// Without it a new thread is created, and currentTitle starts null, so the subject field
		// starts empty.
		this.currentTitle = args.getCharSequence("topic");
		if (this.currentTitle != null) {			
			this.setTitle(this.currentTitle.toString());
			this.answerModus = true;
			this.threadId = args.getInt("id");
		} else {
			this.setTitle(R.string.new_thread);
			this.answerModus = false;
		}
		this.setRightButton(R.drawable.button_submit, this.submitListener);
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();		
		
		// setup looks up views through getView(), so it runs here once the view exists, not in
		// onCreate.
		this.setup();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = super.onCreateView(inflater, container);
		FrameLayout content = (FrameLayout)v.findViewById(R.id.content);
		// The massmail layout is reused here; setup hides its receiver row because forum posts
		// have no receiver.
		inflater.inflate(R.layout.controller_send_massmail, content, true);
		return v;
	}
	
	/**
	 * Re-finds the views and writes the stored counters and text back into them. It does not add
	 * watchers or filters again; those come only from setup.
	 */
	@Override
	public void update() {
		// set message field
		this.messageHeader = (TextView)this.getView().findViewById(R.id.message_length);
		this.messageHeader.setText(this.getString(R.string.message_1, messageLength, Session.current.defaultvalues.maxForumMessageLength.toString()));
		this.message = (MultiLineEditorItem)this.getView().findViewById(R.id.message_field);
		this.message.setEditText(this.currentMessage);		
		
		// set subject field
		if (this.answerModus == false) {
			this.titleHeader = (TextView)this.getView().findViewById(R.id.subject_length);
			this.titleHeader.setText(this.getString(R.string.subject, titleLength, Session.current.defaultvalues.maxForumTopicLength.toString()));
			this.title = (EditText)this.getView().findViewById(R.id.subject_field);
			this.title.setText(this.currentTitle, TextView.BufferType.SPANNABLE);
		}		
	}
	
	/**
	 * Resets both counters to 0, then wires the message editor with its initial text, watcher,
	 * length filter and minimum line count. In new-thread mode the subject editor is wired the
	 * same way; in answer mode its header and field are hidden instead.
	 */
	public void setup() {
		// hide receiver field
		SimpleHeaderItem header = (SimpleHeaderItem)this.getView().findViewById(R.id.receiver);
		header.setVisibility(View.GONE);	
		TextView headerLabel = (TextView)this.getView().findViewById(R.id.header);
		headerLabel.setVisibility(View.GONE);
		
		// Counters restart at 0 here and only change once the watchers see an edit.
		this.titleLength = 0;
		this.messageLength = 0;
		
		this.messageHeader = (TextView)this.getView().findViewById(R.id.message_length);
		this.messageHeader.setText(this.getString(R.string.message_1, messageLength, Session.current.defaultvalues.maxForumMessageLength.toString()));

		InputFilter[] messageFilterArray =  new InputFilter[1];
		messageFilterArray[0] = new InputFilter.LengthFilter(Session.current.defaultvalues.maxForumMessageLength);
		this.message = (MultiLineEditorItem)this.getView().findViewById(R.id.message_field);	
		this.message.setEditText(this.currentMessage);
		this.message.getEditor().addTextChangedListener(this.messageOnTextChangeHandler);
		this.message.getEditor().setFilters(messageFilterArray);
		this.message.getEditor().setMinLines(this.getContext().getResources().getInteger(R.integer.editor_minimum_lines));
		
		this.titleHeader = (TextView)this.getView().findViewById(R.id.subject_length);
		this.title = (EditText)this.getView().findViewById(R.id.subject_field);
		
		if (this.answerModus == false) {
			this.titleHeader.setText(this.getString(R.string.subject, titleLength, Session.current.defaultvalues.maxForumTopicLength.toString()));

			InputFilter[] titleFilterArray =  new InputFilter[1];		
			titleFilterArray[0] = new InputFilter.LengthFilter(Session.current.defaultvalues.maxForumTopicLength);
			
			// The text is set before the watcher and filter are added, so this initial value
			// neither fires titleOnTextChangeHandler nor passes through the length filter.
			this.title.setText(this.currentTitle, TextView.BufferType.SPANNABLE);
			this.title.addTextChangedListener(this.titleOnTextChangeHandler);
			this.title.setFilters(titleFilterArray);
		} else {
			this.titleHeader.setVisibility(View.GONE);
			this.title.setVisibility(View.GONE);
			
		}
		
	}

	/**
	 * Subject and message must both be non-empty. For example, subject "Hi" with an empty message
	 * shows the topic-and-content dialog and sends nothing.
	 */
	public void onCreateThread(final CharSequence title, final CharSequence content) {
		if (title == null || title.length() == 0 || content == null || content.length() == 0) {
			this.showInfoDialog(getString(R.string.topic_and_content), getString(R.string.please_enter_topic_and_content));
			return;
		}
		
		// doNetwork holds the Session call and onPostExecute closes the modal;
		// AsyncNetworkTask.run drives both with the current activity.
		AsyncNetworkTask.NetworkTask task = new AsyncNetworkTask.NetworkTask() {
			
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.createForumThread(title.toString(), content.toString());
			}
						
			@Override
			public void onPostExecute() {
				SendForumThreadController.this.close();
			}
		};
		
		AsyncNetworkTask.run(getActivity(), task);
	}
	
	/**
	 * Answer path: only the message is checked, and it is posted under the threadId read in
	 * onCreate.
	 */
	public void onCreateEntry(final CharSequence content) {
		if (content == null || content.length() == 0) {
			// The empty first argument leaves the dialog without a title, unlike the thread path.
			this.showInfoDialog("", getString(R.string.please_enter_content));
			return;
		}
		
		AsyncNetworkTask.NetworkTask task = new AsyncNetworkTask.NetworkTask() {
			
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.createForumThreadEntry(SendForumThreadController.this.threadId, content.toString());
			}
						
			@Override
			public void onPostExecute() {
				SendForumThreadController.this.close();
			}
		};
		
		AsyncNetworkTask.run(getActivity(), task);
	}
	
	/**
	 * One-button alert whose OK only dismisses it, so the editors and their stored text stay as
	 * they were.
	 */
	public void showInfoDialog(String title, String message) {
		
		new BkAlertDialog.Builder(SendForumThreadController.this.getActivity())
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
