/*
 * Edits a multi-line text for one of six actions. The static openers choose the action and store
 * it as the "action" int in the arguments, together with the ids, titles or text that action
 * needs. onViewCreated reads the action back, shows only the fields it uses and caps their length
 * from the game settings. submit then either stores the notepad locally or sends the text through
 * the session in a network request. subjectField and textField stay null for actions that do not
 * use them, and text() turns that into an empty string.
 */
package com.dorrefen.bk.ui.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.GameSettings;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.engine.net.NetworkException;

import network.NetworkRequest;

/**
 * Writes a longer text: the alliance description, a message to several players, a reply to a
 * discussion or a forum thread, a new forum thread, or the notepad. The submit button sends or
 * saves it.
 */
public class MultiLineController extends Controller {

    /**
     * Action codes stored under "action". A missing or unlisted value is handled like DESCRIPTION
     * both when the view is set up and on submit, because both switches fall to their default
     * branch.
     */
    private static final int DESCRIPTION = 0, MASS_MAIL = 1, DISCUSSION_REPLY = 2, NEW_THREAD = 3, FORUM_REPLY = 4, NOTEPAD = 5;

    /** Edits the alliance description. */
    public static void open(Controller controller) {
        start(controller, DESCRIPTION, new Bundle());
    }

    /** Replies to a discussion. */
    public static void open(Controller controller, Discussion discussion) {
        Bundle args = new Bundle();
        args.putString("discussionId", discussion.getId());
        args.putString("discussionTitle", discussion.getTitle());
        start(controller, DISCUSSION_REPLY, args);
    }

    /** Writes a message to the players. */
    public static void show(Controller controller, Players players) {
        Bundle args = new Bundle();
        // The receivers are read back from the bundle twice: once to list their names on screen
        // and again when the request is sent.
        args.putSerializable("massMailReceivers", players);
        start(controller, MASS_MAIL, args);
    }

    /** Starts a forum thread: its subject and first message. */
    public static void showNewThread(Controller controller) {
        start(controller, NEW_THREAD, new Bundle());
    }

    /** Replies in a forum thread. */
    public static void show(Controller controller, ForumThread thread) {
        Bundle args = new Bundle();
        args.putString("forumThreadId", thread.getThreadId());
        args.putString("forumThreadTitle", thread.getTitle());
        start(controller, FORUM_REPLY, args);
    }

    /** Edits the notepad. */
    public static void show(Controller controller, String notepadText) {
        Bundle args = new Bundle();
        args.putString("notepadText", notepadText);
        start(controller, NOTEPAD, args);
    }

    private static void start(Controller controller, int action, Bundle args) {
        // Every opener goes through here, so the action code is always present. The caller's
        // bundle is changed in place before it is handed to openController.
        args.putInt("action", action);
        controller.openController(MultiLineController.class, args);
    }

    private int action;
    private EditText subjectField;
    private EditText textField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.multi_line_view, parent, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        Bundle args = getArguments();
        action = args.getInt("action", DESCRIPTION);
        // The layout's own header and right button are hidden; the title and the submit button are
        // set through the controller instead.
        View header = findViewById(R.id.title_scaled_text_view);
        if (header != null) {
            header.setVisibility(View.GONE);
        }
        View ownButton = findViewById(R.id.button_right);
        if (ownButton != null) {
            ownButton.setVisibility(View.GONE);
        }
        GameSettings settings = getSession().settings;
        // Each case sets the title and creates only the fields it shows. A field a case does not
        // create stays null, which submit relies on through text().
        switch (action) {
            case MASS_MAIL: {
                setTitle(R.string.new_message);
                Players players = (Players) args.getSerializable("massMailReceivers");
                TextView recipientLabel = (TextView) findViewById(R.id.multi_line_view_recipient_text_view);
                EditText recipients = (EditText) findViewById(R.id.multi_line_view_recipient_edit_text);
                recipientLabel.setText(R.string.receiver);
                recipientLabel.setVisibility(View.VISIBLE);
                recipients.setVisibility(View.VISIBLE);
                recipients.setEnabled(false);
                // The recipients field is shown but disabled because the caller fixes the list; a
                // null players value shows an empty line.
                recipients.setText(players != null ? players.getNameList(getBkContext()) : "");
                // A mass mail becomes a discussion through createDiscussion, so its subject is
                // capped by the discussion title length, not a message setting.
                subjectField = field(R.id.multi_line_view_subject_edit_text, R.id.multi_line_view_subject_text_view,
                        R.string.subject_xs_xs, settings.maxDiscussionTitleLength);
                textField = field(R.id.multi_line_view_message_edit_text, R.id.multi_line_view_message_text_view,
                        R.string.message_xs_xs, settings.maxMessageLength);
                break;
            }
            case DISCUSSION_REPLY: {
                setTitle(args.getString("discussionTitle", ""));
                textField = field(R.id.multi_line_view_message_edit_text, R.id.multi_line_view_message_text_view,
                        R.string.message_xs_xs, settings.maxMessageLength);
                break;
            }
            case NEW_THREAD:
                setTitle(R.string.new_thread);
                subjectField = field(R.id.multi_line_view_subject_edit_text, R.id.multi_line_view_subject_text_view,
                        R.string.subject_xs_xs, settings.maxForumTopicLength);
                textField = field(R.id.multi_line_view_message_edit_text, R.id.multi_line_view_message_text_view,
                        R.string.message_xs_xs, settings.maxForumMessageLength);
                break;
            case FORUM_REPLY: {
                setTitle(args.getString("forumThreadTitle", ""));
                textField = field(R.id.multi_line_view_message_edit_text, R.id.multi_line_view_message_text_view,
                        R.string.message_xs_xs, settings.maxForumMessageLength);
                break;
            }
            case NOTEPAD:
                setTitle(R.string.notepad);
                // The notepad uses a fixed cap of 1024 characters instead of a settings value.
                textField = field(R.id.multi_line_view_description_edit_text,
                        R.id.multi_line_view_description_text_view, R.string.notepad_xs_xs, 1024);
                // The text is set after field() has attached its watcher, so the label's count
                // reflects the loaded text rather than 0.
                textField.setText(args.getString("notepadText", ""));
                break;
            default:
                setTitle(R.string.description);
                textField = field(R.id.multi_line_view_description_edit_text,
                        R.id.multi_line_view_description_text_view, R.string.description_xs_xs,
                        settings.maxAllianceDescriptionLength);
                BkSession session = getSession();
                // Each link from session to alliance is checked, so a player without an alliance
                // starts with an empty description instead of failing.
                String description = session != null && session.player != null && session.player.getAlliance() != null
                        ? session.player.getAlliance().getDescription() : null;
                textField.setText(description != null ? description : "");
                break;
        }
        // The submit button takes the title bar slot left free by hiding the layout's own right
        // button.
        setRightButton(R.drawable.button_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Focus and the keyboard go to the subject when the action has one, otherwise to the text.
        showKeyboard(subjectField != null ? subjectField : textField);
    }

    /** Shows the field with its label; the label counts the characters. limit 0: no limit known. */
    private EditText field(int editId, int labelId, final int labelText, final int limit) {
        // The field and label must exist in multi_line_view; a missing id would fail at
        // setVisibility.
        final TextView label = (TextView) findViewById(labelId);
        EditText edit = (EditText) findViewById(editId);
        label.setVisibility(View.VISIBLE);
        edit.setVisibility(View.VISIBLE);
        // A limit of 0 or below adds no length filter and formats the label with an empty limit,
        // so the text is not capped.
        final String limitText = limit > 0 ? String.valueOf(limit) : "";
        if (limit > 0) {
            edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
        }
        // The label starts at 0 and is only updated when the text changes.
        label.setText(getString(labelText, "0", limitText));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with a limit of 1024 and 10 characters entered, the label is formatted
                // with "10" and "1024".
                label.setText(getString(labelText, String.valueOf(s.length()), limitText));
            }
        });
        return edit;
    }

    /**
     * Returns "" for a field the current action never created, so the emptiness checks in submit
     * work the same for every action.
     */
    private static String text(EditText field) {
        return field == null ? "" : field.getText().toString();
    }

    private void submit() {
        final String subject = text(subjectField);
        final String content = text(textField);
        // The notepad never reaches the network request. It is saved to local preferences under a
        // key built from the account's display name, so each account keeps its own notepad.
        if (action == NOTEPAD) {
            getContext().getPreferences().edit()
                    .putString("pref_notepad" + getContext().accountManager.getDisplayName(), content).apply();
            // Notepad observers are told before the screen closes, so screens showing the notepad
            // can reload it.
            notifyObservers(getContext(), "ObType_NOTEPAD");
            finish();
            return;
        }
        // Only mass mail and a new thread send a subject; for the other actions the subject read
        // above is never used.
        boolean withSubject = action == MASS_MAIL || action == NEW_THREAD;
        // Nothing is trimmed, so text of only spaces passes. An empty content, or a missing
        // subject where one is needed, shows an alert and keeps the screen open with the text
        // intact.
        if (content.length() == 0 || (withSubject && subject.length() == 0)) {
            new AlertDialogs.AlertDialogBuilder().setTitle(R.string.invalid_input)
                    .setMessage(withSubject ? R.string.please_enter_topic_and_content : R.string.please_enter_content)
                    .setPositiveButton(R.string.ok).create(getActivity()).show();
            return;
        }
        // The arguments are captured here but read inside execute, when the request actually runs.
        final Bundle args = getArguments();
        runRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                BkSession session = getSession();
                switch (action) {
                    case MASS_MAIL:
                        session.createDiscussion(subject, content, (Players) args.getSerializable("massMailReceivers"));
                        break;
                    case DISCUSSION_REPLY:
                        session.addDiscussionEntry(args.getString("discussionId"), content);
                        break;
                    case NEW_THREAD:
                        session.createForumThread(subject, content);
                        break;
                    case FORUM_REPLY:
                        session.createForumMessage(args.getString("forumThreadId"), content);
                        break;
                    default:
                        // DESCRIPTION and any unknown action save the content through
                        // changeAllianceData, with null as the first argument.
                        session.changeAllianceData(null, content);
                        break;
                }
            }

            @Override
            public void onStart() {
                // The screen is closed from the request's onStart callback rather than right after
                // runRequest returns.
                finish();
            }
        });
    }

    private void finish() {
        // The keyboard is hidden using the focused view's window token before the controller is
        // popped. With no focused view this step is skipped.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            hideKeyboard(focus.getWindowToken());
        }
        popController();
    }
}
