/*
 * Edit text with an opt-in submit action and helpers for text, focus and line layout. enableSubmit
 * must run before the editor listener reports anything. After that, the listener calls the submit
 * listener for an Enter key-down or for the Done, Search, Go or Send actions. reset undoes
 * enableSubmit and hides the field, so a reused view needs enableSubmit and a listener again.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Edit field of the game's cells. With submit enabled the keyboard's action key (or Enter) tells
 * the submit listener; reset puts the field back to an empty, non-submitting state.
 */
public class BkEditText extends EditText {

    private boolean submitEnabled;
    private Updatable submitListener;

    public BkEditText(Context context) {
        super(context);
        init();
    }

    public BkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only key-down counts, so the key-up of the same Enter press does not submit a
                // second time.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (submitEnabled && (enter || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND)) {
                    if (submitListener != null) {
                        submitListener.update();
                    }
                    // true marks the action as handled even when no listener is set. Returning
                    // false otherwise leaves the editor's default handling in place.
                    return true;
                }
                return false;
            }
        });
    }

    public void enableSubmit() {
        submitEnabled = true;
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Single-line mode makes Enter arrive as an editor action instead of inserting a new line.
        setSingleLine(true);
    }

    public void setOnSubmitListener(Updatable listener) {
        this.submitListener = listener;
    }

    /** Sets the text and puts the cursor at its end. */
    public void setTextValue(CharSequence text) {
        setText(text);
        // setText(null) shows empty text, so the cursor move is skipped.
        if (text != null) {
            setSelection(getText().length());
        }
    }

    public void clear() {
        setText("");
    }

    public void focus() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void reset() {
        submitEnabled = false;
        submitListener = null;
        setText("");
        setHint(null);
        setVisibility(GONE);
    }

    public void setLineRange(int minLines, int maxLines) {
        // Turns off the single-line mode that enableSubmit sets.
        setSingleLine(false);
        setMinLines(minLines);
        setMaxLines(maxLines);
    }
}
