/*
 * Wires a chat input layout: a text field capped at the session's maximum message length, a
 * counter showing typed length against that maximum, and a submit button that hands non-empty text
 * to ChatManager. bindView must run first, since every other method uses the views it stores.
 */
package chat;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.section.SearchTextWatcher;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.service.chat.ChatManager;
import com.dorrefen.bk.ui.view.basic.BkEditText;

/**
 * The chat input with a text edit, a submit button and a word count.
 */
public class ChatInputView {

	private final ChatManager chatManager;
	private final Controller controller;

	private BkEditText editText;
	private TextView wordCountView;
	private View rootView;

	public ChatInputView(Controller controller, ChatManager chatManager) {
		this.controller = controller;
		this.chatManager = chatManager;
	}

	private void updateWordCount(Editable s) {
		// Shows the character count, not a word count, e.g. 5 against 200 for "hello" when the
		// maximum is 200.
		wordCountView.setText(controller.getString(R.string.message_xd_xd, s.length(), controller.getSession().settings.chatConfig.maxMessageLength));
	}

	public void clearText() {
		editText.setText("");
	}

	public void hide() {
		// The keyboard is hidden through the root view's window token before the view is hidden.
		controller.hideKeyboard(rootView.getWindowToken());
		rootView.setVisibility(View.GONE);
	}

	public void bindView(View view) {
		this.rootView = view;
		this.editText = (BkEditText) view.findViewById(R.id.chat_edit_text);
		editText.setLineRange(1, 5);

		// The filter cuts text at the configured maximum, so the counter cannot exceed it.
		InputFilter[] inputFilter = new InputFilter[] { new InputFilter.LengthFilter(controller.getSession().settings.chatConfig.maxMessageLength) };
		editText.setFilters(inputFilter);

		wordCountView = (TextView) view.findViewById(R.id.chat_message_word_count);

		// Fills the counter once before any edit happens.
		updateWordCount(editText.getText());
		editText.addTextChangedListener(new SearchTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateWordCount(s);
			}
		});

		ImageButton btnSubmit = (ImageButton) view.findViewById(R.id.chat_button_submit);

		// Layouts without a submit button still get the field and the counter.
		if (btnSubmit != null) {

			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Text made only of spaces is not empty and is sent. The field is not cleared
					// here; clearText does that.
					if (!TextUtils.isEmpty(editText.getText().toString())) {
						chatManager.sendMessage(controller.getSession(), editText.getText().toString());
					}
				}
			});
		}

		BkContext context = BkContext.fromContext(view.getContext());
		// Typefaces are applied only when a BkContext can be found for the view's context.
		if (context != null) {
			TypefaceManager typefaceManager = context.getTypefaceManager();
			editText.setTypeface(typefaceManager.getTypeface(TypefaceManager.FontType.CONTINUOUS));
			wordCountView.setTypeface(typefaceManager.getTypeface(TypefaceManager.FontType.SECONDARY));
		}
	}

	public boolean isVisible() {
		return rootView.getVisibility() == View.VISIBLE;
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
	}

}
