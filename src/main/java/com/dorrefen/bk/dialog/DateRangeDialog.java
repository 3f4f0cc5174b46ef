package com.dorrefen.bk.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the player pick when something should arrive, between the earliest and the latest
 * possible moment (both given as durations from now).
 */
public final class DateRangeDialog {

    /** Told the picked date and the moment it was picked. */
    public interface RangeListener {
        void onRangeSelected(Date selectedDate, Date now);
    }

    /** Told that the player wants no chosen date any more. */
    public interface ResetListener {
        void onReset();
    }

    private DateRangeDialog() {
    }

    public static AlertDialog show(BkActivity activity, final RangeListener rangeListener, Date current,
            Date earliest, Date latest, final ResetListener resetListener) {
        final long now = System.currentTimeMillis();
        final long min = now + earliest.getTime();
        final long max = now + latest.getTime();
        long initial = current != null ? current.getTime() : min;
        initial = Math.max(min, Math.min(max, initial));

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(initial);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        datePicker.setMinDate(min - 60000L);
        datePicker.setMaxDate(max + 60000L);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        long time = Math.max(min, Math.min(max, picked.getTimeInMillis()));
                        d.dismiss();
                        rangeListener.onRangeSelected(new Date(time), new Date(now));
                    }
                })
                .setNegativeButton(R.string.cancel, AlertDialogs.DISMISS)
                .create();
        if (resetListener != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                            resetListener.onReset();
                        }
                    });
        }
        activity.addAlert(dialog);
        dialog.show();
        return dialog;
    }
}
