/*
 * Displays the alliance chat, built from the records and connection state of the shared
 * ChatManager. createView adds an input row with a text field, a word-count line and a submit
 * button below the list, and hands that row to ChatInputView. Between onStart and onStop the
 * controller is registered as a chat listener. Every received or sent message and every state
 * change rebuilds the sections and scrolls to the last row.
 */
package com.dorrefen.bk.ui.alliance.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import alliance.chat.AllianceChatEventListener;
import alliance.chat.AllianceChatModel;
import alliance.chat.AllianceChatSection;
import chat.ChatInputView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.service.chat.ChatManager;
import com.dorrefen.bk.service.chat.IChatListener;
import com.dorrefen.bk.service.chat.Record;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.view.basic.BkEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The alliance chat: the messages of the alliance's room, newest at the bottom, and a field to
 * write one.
 */
public class AllianceChatController extends ListViewController implements IChatListener {

    /**
     * A process-wide instance, so the records and state read here are the same ones every other
     * user of ChatManager sees.
     */
    private final ChatManager chatManager = ChatManager.getInstance();
    private AllianceChatModel chatModel;
    private AllianceChatEventListener chatListener;
    private ChatInputView inputView;

    @Override
    public String getTag() {
        return "AllianceChatController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.chat;
    }

    @Override
    protected void createModels() {
        this.chatModel = new AllianceChatModel();
        this.chatListener = new AllianceChatEventListener(this);
        // Receives the same ChatManager, so it works on the records this screen shows.
        this.inputView = new ChatInputView(this, this.chatManager);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // The base view is cast to ViewGroup so the input row can be added below the list.
        ViewGroup root = (ViewGroup) super.createView(inflater, parent);
        Context context = inflater.getContext();
        LinearLayout input = new LinearLayout(context);
        input.setOrientation(LinearLayout.HORIZONTAL);
        BkEditText editText = new BkEditText(context);
        // The three views get fixed resource ids rather than being passed one by one; bindView
        // below receives only the row that contains them.
        editText.setId(R.id.chat_edit_text);
        TextView wordCount = new TextView(context);
        wordCount.setId(R.id.chat_message_word_count);
        ImageButton submit = new ImageButton(context);
        submit.setId(R.id.chat_button_submit);
        submit.setImageResource(R.drawable.button_submit);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(wordCount, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the text column all width the submit button leaves.
        input.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        input.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Bound only after all three views are inside the row.
        this.inputView.bindView(input);
        return root;
    }

    @Override
    public void setupButtons() {
        setRightButton(R.drawable.bar_setup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllianceChatSettingsController.show(AllianceChatController.this);
            }
        });
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // The model is refilled from the manager on every rebuild, so the list shows the latest
        // records and state.
        this.chatModel.setMessages(this.chatManager.getRecords());
        this.chatModel.setConnectionState(this.chatManager.getState());
        this.chatModel.buildItems(getContext());
        sections.add(new AllianceChatSection(this.chatModel, getSectionContext(), this.chatListener));
        return sections;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onStop removes it, so callbacks never reach a stopped
        // screen.
        this.chatManager.addListener(this);
        // Loading starts before the first rebuild; records that arrive later come back through
        // onMessageReceived.
        this.chatManager.loadMessages(getContext());
        showNewest();
    }

    @Override
    public void onStop() {
        this.chatManager.removeListener(this);
        super.onStop();
    }

    private void showNewest() {
        reloadSections();
        // Before the list view or its adapter exists, only the rebuild happens.
        if (getListView() != null && getListView().getAdapter() != null) {
            // Selects the last row so the newest message shows.
            getListView().setSelection(getListView().getAdapter().getCount() - 1);
        }
    }

    @Override
    public void onMessageReceived(Record record) {
        showNewest();
    }

    @Override
    public void onMessageSent(Record record) {
        // The field is cleared only on success, so text of a failed message stays for another try.
        this.inputView.clearText();
        showNewest();
    }

    @Override
    public void onMessageFailed(Record record) {
        // Shows an alert and leaves the list as it is.
        showMessage(getString(R.string.chat), getString(R.string.connection_failed));
    }

    @Override
    public void onStateChanged(State state) {
        showNewest();
    }
}
