/*
 * A single multi-line text screen serves six tasks: editing the alliance description, sending a
 * mass mail, replying to a discussion, starting a forum thread, replying to one, and editing a
 * notepad. The static start methods put an integer action code and any target object into a Bundle
 * and open this controller. onPrepare reads that code, shows the needed label and edit pairs
 * through setupField, and attaches one of four listeners to the right title-bar button. Text
 * watchers copy the live text into subject and content, and the send and save methods read those
 * fields when the button is pressed.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkDialogBuilder;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.ui.view.basic.BkEditText;
import com.dorrefen.bk.ui.view.basic.BkTextView;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

/**
 * The action codes 0 to 5 set by the start methods must match the cases in onPrepare's switch.
 */
public class MultiLineController extends Controller {
	
	/**
	 * Action 0 needs no extra argument, because onPrepare seeds the text from the player's
	 * alliance.
	 */
	public static void startDescription(Controller controller) {
		Bundle args = new Bundle();
		args.putInt("action", 0);
		
		controller.openController(MultiLineController.class, args);
	}
	
	/**
	 * Action 1 stores the receivers under "massMailReceivers", and onPrepare shows them read-only.
	 */
	public static void startMassMail(Controller controller, Players players) {
		Bundle args = new Bundle();
		args.putInt("action", 1);
		args.putSerializable("massMailReceivers", players);
		
		controller.openController(MultiLineController.class, args);
	}
	
	
	/**
	 * Action 2 carries the discussion, whose presence later tells sendListener to reply instead of
	 * sending a mass mail.
	 */
	public static void startDiscussionReply(Controller controller, Discussion discussion) {
		Bundle args = new Bundle();
		args.putInt("action", 2);
		args.putSerializable("discussion", discussion);
		
		controller.openController(MultiLineController.class, args);
	}
	
	/**
	 * Action 3 carries no thread, so forumThread stays null and forumPostListener creates a new
	 * thread.
	 */
	public static void startNewThread(Controller controller) {
		Bundle args = new Bundle();
		args.putInt("action", 3);
		
		controller.openController(MultiLineController.class, args);
	}
	
	
	/**
	 * Action 4 carries the thread, so forumPostListener posts a reply to it.
	 */
	public static void startForumReply(Controller controller, ForumThread forumThread) {
		Bundle args = new Bundle();
		args.putInt("action", 4);
		args.putSerializable("forumThread", forumThread);

		controller.openController(MultiLineController.class, args);
	}
	
	
	/**
	 * Action 5 passes the stored notepad text, which onPrepare puts in the edit field.
	 */
	public static void startNotepad(Controller controller, String notepadText) {
		Bundle args = new Bundle();
		args.putInt("action", 5);
		args.putString("notepadText", notepadText);
		
		controller.openController(MultiLineController.class, args);
	}
	
	/**
	 * The three target fields are set only by their own actions and stay null otherwise, and the
	 * shared listeners branch on that null.
	 */
	Players players;
	Discussion discussion;
	ForumThread forumThread;
	/**
	 * subject and content hold the Editable last passed to a watcher, so they follow the field as
	 * it changes.
	 */
	CharSequence subject;
	CharSequence content;
	
	private final View.OnClickListener descriptionSaveListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			saveDescription();
		}
	};
	
	private final View.OnClickListener notepadSaveListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			saveNotepad();
		}
	};
	
	/**
	 * Used by actions 1 and 2, where only action 2 sets discussion.
	 */
	private final View.OnClickListener sendListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (discussion == null) {
				sendMassMail();
			} else {
				replyToDiscussion();
			}
		}
	};
	
	/**
	 * Used by actions 3 and 4, where only action 4 sets forumThread.
	 */
	private final View.OnClickListener forumPostListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (forumThread == null) {
				sendNewThread();
			} else {
				replyToThread();
			}
		}
	};

	@Override
	public void onPrepare() {
		super.onPrepare();
		
		Bundle intentExtras = getArguments();
		final BkEditText recipientEditText = (BkEditText) findViewById(R.id.multi_line_view_recipient_edit_text);
		final BkTextView recipientTextView = (BkTextView) findViewById(R.id.multi_line_view_recipient_text_view);
		final BkEditText subjectEditText = (BkEditText) findViewById(R.id.multi_line_view_subject_edit_text);
		final BkTextView subjectTextView = (BkTextView) findViewById(R.id.multi_line_view_subject_text_view);
		final BkEditText messageEditText = (BkEditText) findViewById(R.id.multi_line_view_message_edit_text);
		final BkTextView messageTextView = (BkTextView) findViewById(R.id.multi_line_view_message_text_view);
		final BkEditText descriptionEditText = (BkEditText) findViewById(R.id.multi_line_view_description_edit_text);
		final BkTextView descriptionTextView = (BkTextView) findViewById(R.id.multi_line_view_description_text_view);
		
		// Without an action key no field is made visible and no listener is attached here.
		if (intentExtras.containsKey("action")) {

			int action = intentExtras.getInt("action");
			ImageButton sendUpdateButton = (ImageButton) findViewById(R.id.button_right);
			ScaledTextView titleTextView = (ScaledTextView) findViewById(R.id.title_scaled_text_view);
			
			switch (action) {
				case 0:
					titleTextView.setText(R.string.description);
					sendUpdateButton.setOnClickListener(descriptionSaveListener);
					// The length limit comes from the server-supplied limits in the shared state.
					setupField(descriptionEditText, descriptionTextView, R.string.description_xs_xs, getBkContext().state.limits.descriptionMaxLength, UPDATING_VALUES.CONTENT, true);
					String originalDescription = getBkContext().state.player.getAlliance().getDescription();
					originalDescription = originalDescription != null ? originalDescription : "";
					// text already entered is kept when the view is prepared again
					content = content == null ? originalDescription : content; 
					// The watcher is already installed, so this setText fires it, which sets the
					// counter label and points content at the field's Editable.
					descriptionEditText.setText(content);
					break;
				case 1:
					// If the key is missing or the value is null, the case shows no fields and
					// attaches no listener.
					if (intentExtras.containsKey("massMailReceivers")) {
						players = (Players) intentExtras.getSerializable("massMailReceivers");
						if (players != null) {
							titleTextView.setText(R.string.new_message);
							sendUpdateButton.setOnClickListener(sendListener);
							// Only the subject asks for the keyboard, so the second field passes
							// false.
							setupField(subjectEditText, subjectTextView, R.string.subject_xs_xs, getBkContext().state.limits.messageSubjectMaxLength, UPDATING_VALUES.TITLE, true);
							setupField(messageEditText, messageTextView, R.string.message_xs_xs, getBkContext().state.limits.messageMaxLength, UPDATING_VALUES.CONTENT, false);
							recipientTextView.setText(R.string.receiver);
							recipientTextView.setVisibility(View.VISIBLE);
							recipientEditText.setVisibility(View.VISIBLE);
							// The recipient names are shown disabled, and the send uses the
							// players object rather than this text.
							recipientEditText.setText(players.getNameList(getBkContext()));
							recipientEditText.setEnabled(false);
						}
					}
					break;
				case 2:
					if (intentExtras.containsKey("discussion")) {
						discussion = (Discussion) intentExtras.getSerializable("discussion");
						if (discussion != null) {
							titleTextView.setText(discussion.getTitle());
							sendUpdateButton.setOnClickListener(sendListener);
							// A reply has no subject, so only the message field is set up.
							setupField(messageEditText, messageTextView, R.string.message_xs_xs, getBkContext().state.limits.messageMaxLength, UPDATING_VALUES.CONTENT, true);
						}
					}
					break;
				case 3:
					sendUpdateButton.setOnClickListener(forumPostListener);
					titleTextView.setText(R.string.new_thread);
					// Forum posts use the forum limits, which differ from the message limits used
					// in actions 1 and 2.
					setupField(subjectEditText, subjectTextView, R.string.subject_xs_xs, getBkContext().state.limits.forumTitleMaxLength, UPDATING_VALUES.TITLE, true);
					setupField(messageEditText, messageTextView, R.string.message_xs_xs, getBkContext().state.limits.forumMessageMaxLength, UPDATING_VALUES.CONTENT, false);
					break;
				case 4:
					if (intentExtras.containsKey("forumThread")) {
						forumThread = (ForumThread) intentExtras.getSerializable("forumThread");
						if (forumThread != null) {
							titleTextView.setText(forumThread.getTitle());
							sendUpdateButton.setOnClickListener(forumPostListener);
							setupField(messageEditText, messageTextView, R.string.message_xs_xs, getBkContext().state.limits.forumMessageMaxLength, UPDATING_VALUES.CONTENT, true);
						}
					}
					break;
				case 5:
					if (intentExtras.containsKey("notepadText")) {
						// This value is replaced by the field's Editable once the setText below
						// fires the watcher.
						content = intentExtras.getString("notepadText");
						sendUpdateButton.setOnClickListener(notepadSaveListener);
						titleTextView.setText(R.string.notepad);
						// The notepad uses a fixed limit of 1024 instead of a server limit.
						setupField(descriptionEditText, descriptionTextView, R.string.notepad_xs_xs, 1024, UPDATING_VALUES.CONTENT, true);
						descriptionEditText.setText(content);
					}
					break;
			}
		}
	}
	
	/**
	 * value is both the fixed line count of the field and the tag that tells the watcher whether
	 * to write subject or content. TITLE has 1, so it gets no line setting, and CONTENT has 6.
	 */
	enum UPDATING_VALUES {
		TITLE(1), CONTENT(6);

		public final int value;

		UPDATING_VALUES(int value) {
			this.value = value;
		}
	}
	
	private void setupField(final BkEditText editField, final BkTextView textView, final int labelResource, final int lengthLimit, final UPDATING_VALUES newValue, boolean focus) {
		textView.setVisibility(View.VISIBLE);
		// The label is formatted with the current length and the limit, for example 0 and 1024 for
		// an empty notepad.
		textView.setText(getString(labelResource, 0, lengthLimit));
		
		editField.setVisibility(View.VISIBLE);
		// The LengthFilter stops input at lengthLimit, so the counter can never pass it.
		editField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthLimit)});
		// fields with more than one line get a fixed line count
		if (newValue.value > 1) {
			editField.setMinMaxLines(newValue.value, newValue.value);
		}
		
		editField.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// After each edit the label is rebuilt from the new length, for example 12 and 1024
			// after twelve characters in the notepad. The Editable is then stored in the field
			// chosen by newValue.
			public void afterTextChanged(Editable s) {
				textView.setText(getString(labelResource, s.length(), lengthLimit));
				if (newValue == UPDATING_VALUES.TITLE) {
					subject = s;
				} else if (newValue == UPDATING_VALUES.CONTENT) {
					content = s;
				}
			}
		});

		// Only the field set up with focus true opens the keyboard.
		if (focus) {
			showKeyboard(editField);
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup vgParent) {
		View messageView = layoutInflater.inflate(R.layout.multi_line_view, vgParent);
		return messageView;
	}
	
	@Override
	public void onPause() {
	}
	
	private void sendNewThread() {
		// A subject and content are both needed; if either is missing, an error dialog is shown
		// and nothing is sent.
		if (subject == null || subject.length() == 0 | content == null || content.length() == 0) {
			showErrorDialog(getString(R.string.topic_and_content), getString(R.string.please_enter_topic_and_content));
		} else {
			// runTask runs execute and then onPostExecute, which closes the screen once the post
			// has been made.
			runTask(new NetworkTask() {
				@Override
				public void execute() throws NetworkException {
					getSession().createForumThread(subject.toString(), content.toString());
				}

				@Override
				public void onPostExecute() {
					dismissDialog();
				}
			});
		}
	}

	final void replyToThread() {
		// A reply only needs content, since the thread title already exists.
		if (content == null || content.length() == 0) {
			showErrorDialog(getString(R.string.invalid_input), getString(R.string.please_enter_content));
		} else {
			runTask(new NetworkTask() {
				@Override
				public void execute() throws NetworkException {
					// forumThread is non-null here, because forumPostListener calls this only in
					// that case.
					getSession().sendForumPost(forumThread.getId(), content.toString());
				}

				@Override
				public void onPostExecute() {
					dismissDialog();
				}
			});
		}
	}
	
	final void replyToDiscussion() {
		if (content == null || content.length() == 0) {
			showErrorDialog(getString(R.string.invalid_input), getString(R.string.please_enter_content));
		} else {
			runTask(new NetworkTask() {
				@Override
				public void execute() throws NetworkException {
					// discussion is non-null here, because sendListener calls this only in that
					// case.
					getSession().sendDiscussionMessage(discussion.getId(), content.toString());
				}

				@Override
				public void onPostExecute() {
					dismissDialog();
				}
			});
		}
	}

	/**
	 * The dialog only closes itself, so the screen stays open with the entered text for
	 * correction.
	 */
	private void showErrorDialog(String title, String text) {
		new BkDialogBuilder(getActivity())
			.setTitle(title)
			.setMessage(text)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create().show();
	}
	
	final void sendMassMail() {
		if (subject == null || subject.length() == 0 | content == null || content.length() == 0) {
			showErrorDialog(getString(R.string.topic_and_content), getString(R.string.please_enter_topic_and_content));
		} else {
			runTask(new NetworkTask() {
				@Override
				public void execute() throws NetworkException {
					// players is the receiver list read from the Bundle in action 1.
					getSession().sendMassMail(subject.toString(), content.toString(), players);
				}

				@Override
				public void onPostExecute() {
					dismissDialog();
				}
			});
		}
	}
	
	final void saveDescription() {
		runTask(new NetworkTask() {
			@Override
			public void execute() throws NetworkException {
				// The first argument is null and the second is the current text of the description
				// field.
				getSession().updateDescription(null, content.toString());
			}

			@Override
			public void onPostExecute() {
				dismissDialog();
			}
		});
	}
	
	final void saveNotepad() {
		// The notepad is saved only on the device, under a key that includes the account id, so
		// each account keeps its own text.
		PreferenceManager
			.getDefaultSharedPreferences(getBkContext())
			.edit()
			.putString("pref_notepad" + getBkContext().account.getId(), content.toString())
			.commit();
		
		dismissDialog();
		// Observers registered for NOTEPAD are told so they can reload the saved text.
		getSession().notifyObservers(new OBSERVER_TYPE[]{OBSERVER_TYPE.NOTEPAD});
		// The keyboard is hidden using the window token of whichever view currently has focus.
		hideKeyboard(getActivity().getCurrentFocus().getWindowToken());
	}
	
	/**
	 * Closes the whole controller, not a dialog, and is the shared exit after every successful
	 * save or send.
	 */
	final void dismissDialog() {
		getActivity().closeController();
	}
}
