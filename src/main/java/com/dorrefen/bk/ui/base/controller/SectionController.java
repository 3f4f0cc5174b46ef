package com.dorrefen.bk.ui.base.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.NavigationController;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A list of sections with a segmented control above it and a selection mode: in selection mode
 * rows are picked (their ids collected) and a bar offers an action on them.
 */
public abstract class SectionController extends ListViewController implements RadioGroup.OnCheckedChangeListener {

    /** Buttons in a row, one of them checked. */
    public static class SegmentedControl extends RadioGroup {
        public SegmentedControl(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        public RadioButton addButton(Context context, String text) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(text);
            addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return button;
        }

        public void selectButton(int id) {
            check(id);
        }
    }

    /** Told when a row with an id was tapped. */
    public interface ItemListener {
        void onItemClicked(int id);
    }

    protected SegmentedControl segmentedControl;
    protected LinearLayout selectionBar;
    protected Button selectionActionButton;
    protected boolean selectionMode;
    protected final Set<Integer> selectedIds = new LinkedHashSet<>();

    /** Switches selection mode. */
    protected final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectionMode) {
                leaveSelectionMode();
            } else {
                selectionMode = true;
                onReturn();
                onRefresh();
            }
        }
    };

    /** In selection mode a tap selects or deselects the row. */
    protected final ItemListener itemListener = new ItemListener() {
        @Override
        public void onItemClicked(int id) {
            if (selectionMode) {
                if (!selectedIds.remove(id)) {
                    selectedIds.add(id);
                }
                updateSelectionState();
            }
        }
    };

    /** Creates what the screen needs before the view. */
    protected void initialize() {
    }

    /** Sets up the segmented control and the buttons. */
    public void setupViews() {
    }

    /** The screen is shown again. */
    public void onReturn() {
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        initialize();
    }

    @Override
    public void onSetupView() {
        super.onSetupView();
        ViewGroup header = (ViewGroup) getHeaderContainer();
        Context context = header.getContext();
        segmentedControl = new SegmentedControl(context);
        segmentedControl.setVisibility(View.GONE);
        segmentedControl.setOnCheckedChangeListener(this);
        header.addView(segmentedControl, 0);
        selectionBar = new LinearLayout(context);
        selectionActionButton = new Button(context);
        selectionActionButton.setText(R.string.ok);
        selectionBar.addView(selectionActionButton);
        selectionBar.setVisibility(View.GONE);
        header.addView(selectionBar);
        setupViews();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        onReturn();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        onRefresh();
    }

    public BkSession getModel() {
        return getSession();
    }

    public void onRefresh() {
        reloadSections();
    }

    public void leaveSelectionMode() {
        selectionMode = false;
        selectedIds.clear();
        onReturn();
        onRefresh();
    }

    /** The action button is enabled while something is selected. */
    public void updateSelectionState() {
        if (selectionActionButton != null) {
            selectionActionButton.setEnabled(!selectedIds.isEmpty());
        }
    }

    public void setSecondButton(int icon, View.OnClickListener listener) {
        setRightButton(icon, listener);
    }

    public void setThirdButton(int icon, View.OnClickListener listener) {
        setSecondaryRightButton(icon, listener);
    }

    /** Closes the screens of the given class above this one, at most count of them. */
    public void closeControllers(Class controllerClass, int count) {
        NavigationController navigation = getNavigationController();
        for (int i = 0; navigation != null && i < count; i++) {
            Controller top = navigation.getCurrentController();
            if (top == null || top == this || !controllerClass.isInstance(top)) {
                break;
            }
            navigation.popController();
        }
    }
}
