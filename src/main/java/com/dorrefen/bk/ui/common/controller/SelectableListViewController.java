/*
 * Adds an edit mode to a list controller, in which rows can be selected and deleted. The edit
 * button toggles setEditMode. That method shows or hides a delete bar, updates the button icon and
 * rebuilds the sections. The selected ids live in one set that the cells fill. The delete buttons
 * confirm with a dialog, then call onDeleteSelected or onDeleteAll, which drop ids from the set
 * and leave edit mode. setEditEnabled can block edit mode and hide the button whenever there is
 * nothing to edit.
 */
package com.dorrefen.bk.ui.common.controller;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.AlertDialogs;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A list whose rows can be selected in edit mode and deleted: the edit button switches the
 * mode, a bar under the list deletes the selected rows or all of them.
 */
public abstract class SelectableListViewController extends ListViewController {

    /**
     * Read by subclasses while they build their rows, and changed only through setEditMode.
     */
    protected boolean editMode;
    private boolean editEnabled = true;
    /**
     * Insertion order is kept, so toArray lists the ids in the order they were selected.
     */
    private final Set selectedIds = new LinkedHashSet();
    private LinearLayout deleteBar;

    /** Switches edit mode on and off. */
    protected final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setEditMode(!editMode);
        }
    };

    /** @return the question asked before the selected rows are deleted (formatted with their count). */
    protected int getDeleteMessageResId() {
        // The string is formatted with one count argument: the number of selected rows, or
        // getDeleteAllCount for "Delete all".
        return R.string.delete_entries_ld;
    }

    /** @return how many rows "Delete all" deletes. */
    protected int getDeleteAllCount() {
        // Defaults to the selection size. Subclasses that delete every row should return the full
        // row count.
        return getSelectedIds().size();
    }

    /** @return the dialog asking whether all rows should be deleted. */
    public AlertDialogs.AlertDialogBuilder createDeleteAllDialog() {
        return new AlertDialogs.AlertDialogBuilder().setTitle(R.string.delete)
                .setMessage(getString(getDeleteMessageResId(), getDeleteAllCount()))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the callback, so the callback can reload
                        // the list or leave edit mode without the dialog still on top.
                        dialog.dismiss();
                        onDeleteAll();
                    }
                }).setNegativeButton(R.string.cancel);
    }

    /** @return the dialog asking whether the selected rows should be deleted. */
    public AlertDialogs.AlertDialogBuilder createDeleteSelectedDialog(final int[] ids) {
        return new AlertDialogs.AlertDialogBuilder().setTitle(R.string.delete)
                .setMessage(getString(getDeleteMessageResId(), ids.length))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onDeleteSelected(ids);
                    }
                }).setNegativeButton(R.string.cancel);
    }

    /** Called when edit mode was switched. */
    public void onEditModeChanged() {
    }

    /** The rows were deleted: leave edit mode. */
    public void onDeleteAll() {
        selectedIds.clear();
        exitEditMode();
    }

    /**
     * Removes each deleted id from the selection, then leaves edit mode, which also clears
     * whatever is still selected.
     */
    public void onDeleteSelected(int[] ids) {
        for (int id : ids) {
            selectedIds.remove(id);
        }
        exitEditMode();
    }

    /** The ids of the selected rows; the cells add and remove them. */
    public Set getSelectedIds() {
        return selectedIds;
    }

    /** Unselects every row. */
    public void clearSelection() {
        selectedIds.clear();
        onSelectionChanged();
    }

    /** The selection changed: the buttons follow. */
    public void onSelectionChanged() {
        updateButtons();
    }

    public void setEditMode(boolean editMode) {
        // Entering edit mode is refused while editing is disabled. Leaving edit mode is always
        // allowed.
        if (editMode && !editEnabled) {
            return;
        }
        this.editMode = editMode;
        // Leaving edit mode drops the whole selection, so stale ids never carry over into the next
        // edit session.
        if (!editMode) {
            selectedIds.clear();
        }
        if (editMode) {
            showDeleteBar();
        } else {
            hideDeleteBar();
        }
        // The subclass hook runs after the bar has changed and before the buttons and rows are
        // rebuilt for the new mode.
        onEditModeChanged();
        updateButtons();
        reloadSections();
    }

    public void exitEditMode() {
        // Guards against the needless rebuild that a redundant call would otherwise cause.
        if (editMode) {
            setEditMode(false);
        }
    }

    /** Whether there is anything to edit; without, edit mode ends. */
    public void setEditEnabled(boolean enabled) {
        this.editEnabled = enabled;
        if (!enabled) {
            exitEditMode();
        }
        updateButtons();
    }

    /** Shows the edit button (or done button in edit mode) while editing is possible. */
    public void updateButtons() {
        if (editEnabled) {
            // In edit mode the button shows a close icon. Both icons use the same listener, which
            // simply toggles the mode.
            setRightButton(editMode ? android.R.drawable.ic_menu_close_clear_cancel : R.drawable.edit, editClickListener);
        } else {
            hideRightButton();
        }
    }

    public void reload() {
        reloadSections();
    }

    public void showDeleteBar() {
        // The bar can only be attached when the controller's root view is a ViewGroup. Otherwise
        // edit mode runs without a bar.
        View root = getView();
        if (!(root instanceof ViewGroup)) {
            return;
        }
        // The bar is built and appended to the root once, then only shown and hidden.
        if (deleteBar == null) {
            deleteBar = new LinearLayout(root.getContext());
            deleteBar.setOrientation(LinearLayout.HORIZONTAL);
            Button deleteSelected = new Button(root.getContext());
            deleteSelected.setText(R.string.delete);
            deleteSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty selection the delete button does nothing, so no "delete 0
                    // entries" dialog is ever shown.
                    if (!selectedIds.isEmpty()) {
                        createDeleteSelectedDialog(toArray(selectedIds)).create(getActivity()).show();
                    }
                }
            });
            Button deleteAll = new Button(root.getContext());
            deleteAll.setText(root.getContext().getString(R.string.delete) + " " + root.getContext().getString(R.string.all));
            deleteAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDeleteAllDialog().create(getActivity()).show();
                }
            });
            // Both buttons get width 0 and weight 1, so they split the bar into equal halves.
            deleteBar.addView(deleteSelected, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            deleteBar.addView(deleteAll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            ((ViewGroup) root).addView(deleteBar);
        }
        deleteBar.setVisibility(View.VISIBLE);
    }

    public void hideDeleteBar() {
        if (deleteBar != null) {
            deleteBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSetupView() {
        super.onSetupView();
        updateButtons();
    }

    private static int[] toArray(Set ids) {
        int[] result = new int[ids.size()];
        int i = 0;
        for (Iterator it = ids.iterator(); it.hasNext(); ) {
            // The elements are read as Number, so every id in the set must be numeric.
            result[i++] = ((Number) it.next()).intValue();
        }
        return result;
    }
}
