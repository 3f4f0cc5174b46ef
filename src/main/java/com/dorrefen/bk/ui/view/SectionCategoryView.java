/*
 * A FrameLayout that inflates a category title layout into itself and forwards text and gravity to
 * the TextView found in it.
 */
package com.dorrefen.bk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class SectionCategoryView extends FrameLayout {

    private final TextView textView;

    public SectionCategoryView(final Context context) {
        this(context, null);
    }

    public SectionCategoryView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionCategoryView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the content is added to this view and inflate returns this view,
        // so the lookup searches it. The layout must contain R.id.text or the setters below fail
        // on a null textView.
        View titleView = inflater.inflate(R.layout.section_cell_category_view, this, true);
        textView = (TextView) titleView.findViewById(R.id.text);
    }

    public void setText(int resId) {
        this.textView.setText(resId);
    }

    public void setText(CharSequence text) {
        this.textView.setText(text);
    }

    /**
     * Aligns the text inside the inner TextView, not the children of this layout.
     */
    public void setGravity(int gravity) {
        this.textView.setGravity(gravity);
    }

}
