/*
 * Text view whose content, set through setContent, gets links for web URLs and for each pattern of
 * the activity context, and whose long press copies the whole text to the clipboard. A copy
 * selects all text and shows the cursor and a toast, and a two-second timer hides the cursor
 * again. While that timer runs, further copies skip the toast and the timer.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ArrowKeyMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import java.util.regex.Pattern;

public class CopyableTextView extends TextView {

  /**
   * True after a long-press copy; setContent resets it to false.
   */
  public boolean copied;
  public boolean textCanBeSelected;
  public CountDownTimer timer;
  
  
  public Spannable mText;
  
  public CopyableTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Only this constructor applies the paragraph text style; the XML constructor keeps the
   * attributes it is given.
   */
  public CopyableTextView(final Context context) {
    this(context, null);
    this.setTextAppearance(context, R.style.text_paragraph);
  }

  public void setContent(final String text) {
    final SpannableString htmlText = new SpannableString(text);
    
    copied = false;
    timer = null;
    setText(htmlText, BufferType.SPANNABLE);
    
    Linkify.addLinks(this, Linkify.WEB_URLS);
    // Custom patterns need the BkContext, so they are added only when the view lives in a
    // BkActivity; each match gets the link prefix as its scheme.
    if (this.getContext() instanceof BkActivity) {
      final BkContext cont = ((BkActivity) this.getContext()).context();
      for (final Pattern pattern : cont.linkPattern) {
        Linkify.addLinks(this, pattern, this.getResources().getString(R.string.link_prefix));
      }
    }
    
    setOnLongClickListener(copyListener);
  }
 
  private final OnLongClickListener copyListener = new OnLongClickListener() {
    
    @Override
    public boolean onLongClick(View view) {
      
      // The cast relies on the spannable buffer that setContent sets; empty text copies nothing.
      mText = (Spannable) getText();
      if (mText != null && mText.length() > 0) {
        Selection.setSelection(mText, 0, mText.length());
        copyToClipboard(mText.toString());
        copied = true;
        Toast toast = Toast.makeText(getContext(),getResources().getString(android.R.string.copy), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        if(timer == null) {
          setCursorVisible(true);
          timer = new CountDownTimer(2000,1000) {
  
            @Override
            public void onTick(long millisUntilFinished) {
              
            }
  
            @Override
            public void onFinish() {
              setCursorVisible(false);
              timer = null;
              
            }
          };
          timer.start();
          toast.show();
        }
      }
      return true;
    }
  };
  
  public void copyToClipboard(CharSequence text) {
    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
    clipboard.setText(text);
  }

  
  @Override
  public void setTextIsSelectable(boolean selectable)
  {
     // Replaces the platform behavior without calling super; passing false also disables long
     // clicks, so the copy listener stops firing.
     setFocusableInTouchMode(selectable);
     setFocusable(selectable);
     setClickable(selectable);
     setLongClickable(selectable);
     setCursorVisible(selectable);
     setMovementMethod(selectable? ArrowKeyMovementMethod.getInstance() : null);
  }
 
}
