/*
 * Holds one immutable caption row made of a label resource id, its text and a text colour.
 * createView builds a new CaptionView from them on each call, so one entry can back several views.
 */
package app.habitat2;

import android.content.Context;

import com.dorrefen.bk.ui.view.CaptionView;

public class CaptionEntry
{

	public final int color;
	public final int labelId;
	public final String value;
	
	public CaptionEntry(int labelId, String value, int color)
	{
		this.labelId = labelId;
		this.value = value;
		this.color = color;
	}
	
	public CaptionView createView(Context context)
	{
		CaptionView captionView;
		captionView = new CaptionView(context);
		captionView.setCaption(labelId, value);
		captionView.setTextColor(color);
		return captionView;
	}
}
