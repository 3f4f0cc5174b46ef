/*
 * Text view that shows linked text and copies its plain text on a long press. setContent chooses
 * between one link over the whole text and automatic link detection through linkify. The movement
 * method set in the constructor is what makes those link spans respond to taps.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Text view whose links can be tapped and whose text is copied to the clipboard on a long press.
 */
public class CopyableTextView extends TextView {

    public CopyableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return false;
                }
                // toString drops the link spans, so the clipboard gets plain text under a fixed
                // label.
                clipboard.setPrimaryClip(ClipData.newPlainText("text", getText().toString()));
                Toast.makeText(getContext(), android.R.string.copy, Toast.LENGTH_SHORT).show();
                // true consumes the long press. The false above leaves it unhandled when no
                // clipboard service exists.
                return true;
            }
        });
    }

    /** Shows the text with its web links made clickable; a non-empty url links the whole text. */
    public void setContent(CharSequence text, CharSequence url) {
        if (text == null) {
            text = "";
        }
        if (url != null && url.length() > 0) {
            SpannableString linked = new SpannableString(text);
            // EXCLUSIVE_EXCLUSIVE keeps the link from spreading to text inserted at either end.
            // With empty text the span has length zero.
            linked.setSpan(new URLSpan(url.toString()), 0, linked.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(linked);
        } else {
            setText(linkify(text));
        }
    }

    /** Shows the text with its web and e-mail addresses turned into links, and returns it. */
    public CharSequence linkify(CharSequence text) {
        SpannableString linked = new SpannableString(text);
        Linkify.addLinks(linked, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        // Sets the text itself as well as returning it, so setContent's own setText shows the same
        // spans a second time.
        setText(linked);
        return linked;
    }
}
