/*
 * Builds an AlertDialog around a five-column grid of round colour swatches, one per COLORS entry,
 * and marks the current colour with a thicker outline. Tapping a swatch closes the dialog and
 * reports its colour.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * Lets the user pick one of a set of colours; the chosen colour goes to the listener.
 */
public class ColorPickerDialog {

    public interface Listener {
        void onColorSelected(int color);
    }

    private static final int[] COLORS = {
            Color.WHITE, Color.RED, Color.rgb(255, 128, 0), Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.rgb(128, 0, 255), Color.MAGENTA, Color.rgb(255, 105, 180),
    };

    private final Context context;
    private final int selectedColor;
    private final Listener listener;

    public ColorPickerDialog(Context context, int selectedColor, Listener listener) {
        this.context = context;
        this.selectedColor = selectedColor;
        this.listener = listener;
    }

    public AlertDialog show() {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in density-independent units: at density 2.0 a swatch is 96 px with 12 px
        // margins.
        int size = (int) (48 * density);
        int margin = (int) (6 * density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(5);
        grid.setPadding(margin, margin, margin, margin);
        // The dialog is created before the swatches so that each click handler can capture it and
        // dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(grid)
                .setNegativeButton(android.R.string.cancel, null).create();
        // Ten colours in five columns fill two rows.
        for (final int color : COLORS) {
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            // Uses an exact int match: the selected colour gets a 4-dp outline, and a
            // selectedColor outside COLORS leaves every swatch with the thin 1-dp outline.
            shape.setStroke(color == selectedColor ? (int) (4 * density) : (int) density, Color.DKGRAY);
            swatch.setBackground(shape);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal comes before the callback, and a null listener just closes the
                    // dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                }
            });
            grid.addView(swatch);
        }
        dialog.show();
        return dialog;
    }
}
