package app.section.cell;

import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkEditText;
import com.dorrefen.bk.ui.view.basic.BkTextView;
import com.dorrefen.bk.ui.view.basic.Updatable;

import app.ui.section.SearchTextWatcher;
import sectionlist.ValueHolder;

/**
 * Allows to enter input of text. The InputCell has an icon on the left hand side, a title above the
 * input field and one in the input field 
 *  
 * 
 */
public class InputCell extends InteractiveCell {

	
	protected final ImageView leftImage;
	private final ScaledTextView primaryText;
	private final BkEditText rightEditText;
	private final InflatableView existingTextStub;
	
	/**
	 * Fired on an editor submit. The event uses the edit text's id as its position, which
	 * isRightEditSubmit compares.
	 */
	private final Updatable submitListener = new Updatable() {
		@Override
		public void update() {
			if (sectionListener != null) {
				sectionListener.handleEvent(new SectionEvent(section, InputCell.this, sectionItem, getRightEditText(InputCell.this).getId(), SectionEvent.TYPE.TEXT_SUBMIT, false));
			}
		}
		
	};
	
	private TextWatcher getRightTextChangeWatcher() {
		return new SearchTextWatcher() {
			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {
				// A Pair payload whose first element is a ValueHolder gets every text change
				// written back into that holder.
				if (sectionItem != null && sectionItem.getPayload() instanceof Pair) {
					Object o = ((Pair) sectionItem.getPayload()).first;
					if (o instanceof ValueHolder<?>) {
						((ValueHolder) o).setValue(c);
					}
					
				}
				
				// Change events are only sent when a section listener is set.
				if (sectionListener != null) {
					sectionListener.handleEvent(new SectionEvent(section, InputCell.this, sectionItem, getRightEditText(InputCell.this).getId(), SectionEvent.TYPE.TEXT_CHANGE));
				}
			}
		};
	}
	
	public InputCell(BkActivity context, View view) {
		super(context, view);
		
		this.leftImage = (ImageView) view.findViewById(R.id.left_image);
		this.primaryText = (ScaledTextView) view.findViewById(R.id.input_primary_text);
		
		this.rightEditText = (BkEditText) view.findViewById(R.id.input_edit_text);
		this.existingTextStub = new InflatableView((ViewStub) view.findViewById(R.id.input_existed_text_stub));
		// The watcher is added once, so programmatic setText calls also fire change events.
		this.rightEditText.addTextChangedListener(this.getRightTextChangeWatcher());
		
		this.initTypefaces();
	}
	
	private void initTypefaces() {
		TypefaceManager tm = this.bkContext.getTypefaceManager();
		this.primaryText.setTypeface(tm.getTypeface(TypefaceManager.FontType.PRIMARY));
		this.rightEditText.setTypeface(tm.getTypeface(TypefaceManager.FontType.SECONDARY));
	}
	
	@Override
	protected void refresh() {
		// Resets the cell for reuse. The edit text's value is not reset here.
		this.leftImage.setVisibility(View.GONE);
		this.rightEditText.setVisibility(View.VISIBLE);
		this.primaryText.setText("");
		if (this.existingTextStub.isInflated()) {
			// show() is called only to reach the already inflated view, which is then hidden
			// again.
			BkTextView v = (BkTextView) this.existingTextStub.show();
			v.setText("");
			v.setVisibility(View.GONE);
		}
	}
	
	static BkEditText getRightEditText(InputCell cell) {
		return cell.rightEditText;
	}
	
	public String getRightEditTextValue() {
		return this.rightEditText.getText().toString();
	}
	
	/**
	 * Checks whether the event represents a submit action, like pressing enter for instance.
	 * @param event SectionEvent
	 * @return true if submitted false otherwise.
	 */
	public boolean isRightEditSubmit(SectionEvent event) {
		// This compares against the layout id constant, while isRightEditChange uses the runtime
		// id of the view.
		return event.getPosition() == R.id.input_edit_text && event.isTextSubmit();
	}
	
	/**
	 * Checks whether text was changed.
	 * @param event SectionEvent
	 * @return true if changed false otherwise
	 */
	public boolean isRightEditChange(SectionEvent event) {
		return event.getPosition() == this.rightEditText.getId() && event.isTextChange();
	}

	public void setLeftIcon(int resourceId) {
		this.leftImage.setImageResource(resourceId);
		// Resource id 0 hides the icon.
		if (resourceId != 0) {
			this.leftImage.setVisibility(View.VISIBLE);
		} else {
			this.leftImage.setVisibility(View.GONE);
		}
		this.leftImage.setFocusable(false);
		this.leftImage.setFocusableInTouchMode(false);
	}

	public void setPrimaryText(CharSequence text) {
		// Null text leaves the previous text unchanged.
		if (text != null) {
			this.primaryText.setText(text);
		}
	}

	public void setPrimaryText(int resourceId) {
		this.setPrimaryText(this.bkContext.getString(resourceId));
	}
	
	public void setPrimaryTextColorRes(int colorResourceId) {
		this.primaryText.setTextColor(this.bkContext.getResources().getColor(colorResourceId));
	}

	public void setRightEditText(CharSequence text) {
		this.rightEditText.setText(text);
		// Typing text into the editor hides any existing-text view, but the editor is not made
		// visible again if setRightExistedText hid it.
		if (this.existingTextStub.isInflated()) {
			this.existingTextStub.hide();
		}
	}
	
	/**
	 * Sets the hint of the the edit text.
	 * @param resourceId resource to sht.
	 */
	public void setRightEditTextHint(int resourceId) {
		this.rightEditText.setHint(this.bkContext.getString(resourceId));
	}
	
	/**
	 * Hides the right EditText and shows an existing text instead
	 * @param text text to set
	 */
	public void setRightExistedText(String text) {
		// Swaps the editor for a read-only text view, inflating the stub on first use.
		this.rightEditText.setVisibility(View.GONE);
		BkTextView v = (BkTextView) this.existingTextStub.show();
		v.setText(text);
	}
	
	/**
	 * Shows the editor with its current text, the cursor at the end, submitting as enableSubmit
	 * does.
	 */
	public void refreshInput() {
		this.rightEditText.setVisibility(View.VISIBLE);
		this.rightEditText.setTextValue(this.rightEditText.getText());
		this.enableSubmit();
	}

	public void clearRightEditText() {
		this.rightEditText.clear();
	}
	
	public void focusRightEditText() {
		this.rightEditText.focus();
	}
	
	/**
	 * Enables submit.
	 */
	public void enableSubmit() {
		this.rightEditText.enableSubmit();
		// The listener is only attached when submit is enabled, so without this call no
		// TEXT_SUBMIT events occur.
		this.rightEditText.setOnSubmitListener(this.submitListener);
	}

	/**
	 * Hides primaryText Layout
	 */
	public void hidePrimaryTextLayout() {
		this.findViewById(R.id.input_primary_text_layout).setVisibility(View.GONE);
	}
}
