/*
 * Fills a SwitchView radio group with one button per RadioItem from a provider and tracks which
 * button is checked. The constructor inflates each item's layout, lets the item bind its button so
 * it can report the button id later, applies a font when one is available, and registers itself
 * for check changes. Selection can be set by index or by item data. It can be read back as an id,
 * an index, an item or a data value. Check changes other than a deselect go on to the caller's
 * listener.
 */
package com.dorrefen.bk.ui.common.controller;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.view.SwitchView;

public class SwitchGroupController implements RadioGroup.OnCheckedChangeListener {

    /**
     * Items in button order. The index used by check and getSelectedIndex is a position in this
     * array.
     */
    private final RadioItem[] items;
    private final SwitchView switchView;
    private final CheckedChangeListener listener;

    public SwitchGroupController(LayoutInflater layoutInflater,
                                 View container,
                                 ItemProvider provider, CheckedChangeListener listener) {
        this.listener = listener;
        switchView = (SwitchView) container.findViewById(R.id.switch_view);
        // Throws at once when the container has no view with that id, so later calls never meet a
        // null switch view.
        if (switchView == null) {
            throw new DumbDeveloperException("You are tyring to find the switch view in a view, where there is no switch view. How bad are you?");
        }
        switchView.setOnCheckedChangeListener(this);
        switchView.setVisibility(View.VISIBLE);

        items = provider.getItems();

        // Uses the continuous font when a context is available.
        final BkContext context = BkContext.from(container.getContext());
        // Without a context, the buttons keep the font from their layout.
        final Typeface defaultFont = context == null
                ? null
                : context.getTypefaceManager().getTypeface(TypefaceManager.FontType.CONTINUOUS);


        for (RadioItem item : items) {
            // Inflated without attaching, so the button can be bound and styled before addView
            // puts it into the group.
            RadioButton button = (RadioButton) layoutInflater.inflate(item.getLayoutId(), switchView, false);
            item.bindButton(button);
            if (defaultFont != null) {
                button.setTypeface(defaultFont);
            }
            switchView.addView(button);
        }
    }

    private int getItemIdAt(int index) {
        return itemAt(index).getButtonId();
    }

    private RadioItem itemAt(int index) {
        // Array access throws ArrayIndexOutOfBoundsException, a subclass of the caught type, which
        // is rethrown as the app's exception. getSelectedItem and getSelectedData reach this with
        // -1 when nothing is checked.
        try {
            return items[index];
        } catch (IndexOutOfBoundsException e) {
            throw new DumbDeveloperException("You are tyring to check a view element that does not even exists. Hahahaha that's so pathetic");
        }
    }

    public void check(int index) {
        switchView.checkById(getItemIdAt(index));
    }

    /**
     * Finds the radio item associated with the given data and selects it.
     */
    public void selectByData(Object data) {
        // Checks each matching item in turn, so with duplicate data the last match stays checked.
        // An item with null data throws NullPointerException on equals.
        for (RadioItem item : items) {
            if (RadioItem.dataOf(item).equals(data)) {
                switchView.checkById(item.getButtonId());
            }
        }
    }

    public int getCheckedId() {
        return switchView.getCheckedRadioButtonId();
    }

    /**
     * Maps the checked button id back to its array index. Returns -1 when no button is checked or
     * the id belongs to none of the items.
     */
    public int getSelectedIndex() {
        int checkedId = getCheckedId();
        int index = 0;
        for (RadioItem item : items) {
            if (item.getButtonId() == checkedId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public RadioItem getSelectedItem() {
        return itemAt(getSelectedIndex());
    }

    public Object getSelectedData() {
        return itemAt(getSelectedIndex()).getData();
    }

    public void setSwitchBackground(int resourseId) {
        switchView.setBackgroundResource(resourseId);
    }

    public interface ItemProvider {
        RadioItem[] getItems();
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(RadioGroup radioGroup, int i);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // If id == -1 means deselect.
        if (i != -1) {
            this.listener.onCheckedChanged(radioGroup, i);
        }
    }

    /**
     * Pairs a data value with the button it is bound to. getButtonId and setText need bindButton
     * to have run first, which the controller's constructor does for each item.
     */
    public static abstract class RadioItem {
        private final Object data;
        private RadioButton radioButton;

        public RadioItem(Object data) {
            this.data = data;
        }

        static Object dataOf(RadioItem item) {
            return item.data;
        }

        public int getButtonId() {
            return radioButton.getId();
        }

        public Object getData() {
            return data;
        }

        public abstract int getLayoutId();

        public void bindButton(RadioButton button) {
            radioButton = button;
        }

        public void setText(String str) {
            radioButton.setText(str);
        }
    }

    public static class TextRadioItem extends RadioItem {
        public final String text;

        public TextRadioItem(Object data, String text) {
            super(data);
            this.text = text;
        }

        @Override
        public int getLayoutId() {
            return R.layout.radio_button;
        }

        /**
         * Sets the text while binding, so the label is in place before the button joins the group.
         */
        @Override
        public void bindButton(RadioButton button) {
            super.bindButton(button);
            button.setText(text);
        }
    }

    public static class IconRadioItem extends RadioItem {
        public final int iconResource;

        public IconRadioItem(Object data, int iconResource) {
            super(data);
            this.iconResource = iconResource;
        }

        @Override
        public int getLayoutId() {
            return R.layout.radio_button;
        }

        /**
         * Clears the text and places the icon above it. The negative padding shrinks the gap
         * between the icon and the empty text.
         */
        @Override
        public void bindButton(RadioButton button) {
            super.bindButton(button);
            button.setText("");
            button.setCompoundDrawablesWithIntrinsicBounds(0, iconResource, 0, 0);
            button.setCompoundDrawablePadding(-50);
        }
    }

    public static class TextIconRadioItem extends RadioItem {
        public final int iconResource;
        private String text;

        public TextIconRadioItem(Object data, String text, int iconResource) {
            super(data);
            this.iconResource = iconResource;
            this.text = text;
        }

        @Override
        public int getLayoutId() {
            return R.layout.radio_button;
        }

        @Override
        public void bindButton(RadioButton button) {
            super.bindButton(button);
            button.setText(text);
            button.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
        }

        /**
         * Keeps the stored text in step with the button, so binding this item to another button
         * later shows the new text.
         */
        @Override
        public void setText(String str) {
            this.text = str;
            super.setText(str);
        }
    }

    /**
     * Same icon setup as IconRadioItem, but inflated from the titlebar radio button layout.
     */
    public static class TitlebarIconRadioItem extends RadioItem {
        public final int iconResource;

        public TitlebarIconRadioItem(Object data, int iconResource) {
            super(data);
            this.iconResource = iconResource;
        }

        @Override
        public int getLayoutId() {
            return R.layout.radio_button_titlebar;
        }

        @Override
        public void bindButton(RadioButton button) {
            super.bindButton(button);
            button.setText("");
            button.setCompoundDrawablesWithIntrinsicBounds(0, iconResource, 0, 0);
            button.setCompoundDrawablePadding(-50);
        }
    }
}
