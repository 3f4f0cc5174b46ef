/*
 * Finds, for one target habitat, how long each own habitat needs to reach it and, in arrival mode,
 * when each one must set off. The target id and mode come from the arguments. The action and unit
 * come from the settings screen and are read again on every rebuild, which onAppear triggers.
 * FinderItems builds the rows into one reused list: the target name, the action, the unit, the
 * time info, then one row per own habitat. FinderListener turns taps into opening the settings,
 * picking an arrival time through a dialog, or selecting a habitat and running the chosen action.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Pair;
import android.widget.TimePicker;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.map.arrivaltimefinder.settings.ArrivalTimeFinderSettings;
import com.dorrefen.bk.ui.map.arrivaltimefinder.settings.ArrivalTimeFinderSettingsController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.section.cell.SectionCellFactory;
import app.util.TimeUtils;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

/**
 * Which own habitat to send from so that a movement reaches the target in time: the action and
 * unit chosen in the settings, the wished arrival time (or the travel times only), then the own
 * habitats by travel time, each coloured by whether it can send.
 */
public class ArrivalTimeFinderController extends ListViewController {

    public static final String NOTIFICATION_SETTINGS_CHANGED = "arrival-time-finder-settings-changed";

    private static final String ARG_TARGET = "targetHabitatId";
    private static final String ARG_TYPE = "arrivalTimeFinderType";

    /** What the finder is asked: an arrival time to meet, or the travel times alone. */
    public enum ArrivalTimeFinderType {
        ARRIVAL("arrival", R.string.choose_arrival_time),
        DURATION("duration", R.string.duration);

        private final String key;
        private final int titleRes;

        ArrivalTimeFinderType(String key, int titleRes) {
            this.key = key;
            this.titleRes = titleRes;
        }

        public String getKey() {
            return key;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes(Context context, ArrivalTimeInfo info) {
            return R.drawable.duration;
        }

        /**
         * ARRIVAL shows the wished arrival as a time of day, or an empty text while none is
         * chosen; DURATION shows the travel time as a duration.
         */
        public String getTimeText(Context context, ArrivalTimeInfo info) {
            if (this == ARRIVAL) {
                return info.arrival == null ? "" : DateFormat.getTimeFormat(context).format(info.arrival);
            }
            return TimeUtils.formatDuration(info.travelTime);
        }
    }

    /** The wished arrival time and the shortest travel time among the own habitats. */
    public static class ArrivalTimeInfo {
        public final Date arrival;
        public final long travelTime;

        public ArrivalTimeInfo(Date arrival, long travelTime) {
            this.arrival = arrival;
            this.travelTime = travelTime;
        }
    }

    private int targetId;
    private ArrivalTimeFinderType type;
    /**
     * Null until the user picks a time; it is kept across rebuilds and only chooseArrival sets it.
     */
    private Date arrival;
    /**
     * Read from the settings in every createSections call and later run by sendFrom.
     */
    private ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection selection;
    /**
     * One row list reused for every rebuild; build replaces its items each time.
     */
    private final FinderItems items = new FinderItems();

    public static void show(Controller parent, PublicHabitat target) {
        show(parent, target, ArrivalTimeFinderType.ARRIVAL);
    }

    public static void show(Controller parent, PublicHabitat target, ArrivalTimeFinderType type) {
        Bundle args = new Bundle(2);
        args.putInt(ARG_TARGET, target.getId());
        args.putSerializable(ARG_TYPE, type);
        parent.showController(ArrivalTimeFinderController.class, args);
    }

    @Override
    public String getControllerName() {
        return "ArrivalTimeFinderController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.arrival_time_finder;
    }

    @Override
    public void readArguments() {
        targetId = getArguments().getInt(ARG_TARGET);
        type = (ArrivalTimeFinderType) getArguments().getSerializable(ARG_TYPE);
        // Arguments without a type fall back to ARRIVAL, the same mode the two-argument show uses.
        if (type == null) {
            type = ArrivalTimeFinderType.ARRIVAL;
        }
    }

    /** Back from the settings: their choice may have changed. */
    @Override
    public void onAppear() {
        reloadSections();
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        BkContext context = getContext();
        PublicHabitat target = context.session.database.getPublicHabitat(targetId);
        // A target that is not in the session database leaves the list empty.
        if (target == null) {
            return sections;
        }
        selection = ArrivalTimeFinderSettings.getSelection(context, type, target);
        GameUnit unit = ArrivalTimeFinderSettings.getUnit(context, type, selection);
        items.build(context, target, unit);
        sections.add(new ArrivalTimeFinderSection(items, getActivity(), new FinderListener(this)));
        return sections;
    }

    private class FinderItems extends BaseSection {
        @Override
        public SectionCellFactory getViewType(int subType) {
            // Types 0 to 3 (action, unit, time info, habitat) use primary cells; any other subtype
            // gets null.
            return subType >= 0 && subType <= 3 ? SectionCellFactory.primaryCellFactory : null;
        }

        void build(BkContext context, PublicHabitat target, GameUnit unit) {
            items = new ArrayList();
            items.add(SectionItem.SectionItems.infoText(target.getName(context)));
            items.add(newObjectItem(0, new ArrivalTimeFinderSection.ActionSelectionItem(selection, target, type)).build());
            // With no unit there is no unit row and findArrivals is not called, so the list ends
            // after the time info row. The unit row can be tapped only when the chosen action
            // requires a unit.
            if (unit != null) {
                items.add(newObjectItem(1, new ArrivalTimeFinderSection.UnitItem(unit, target, type))
                        .setSelectable(selection.requiresUnit()).build());
            }
            HabitatList habitats = context.session.player.getHabitatList();
            // The wished arrival is passed only in ARRIVAL mode, while DURATION asks for travel
            // times alone. The first element of the pair is the per-habitat list and the second is
            // a habitat that gets marked selected.
            Pair<HabitatList.HabitatArrivalTime[], Habitat> arrivals = unit == null || habitats == null ? null
                    : habitats.findArrivals(context, unit, target, type == ArrivalTimeFinderType.ARRIVAL ? arrival : null);
            long shortest = 0;
            // The first entry's travel time is shown as the shortest, so this relies on
            // findArrivals returning the list ordered by travel time; an empty list leaves 0.
            if (arrivals != null && arrivals.first.length > 0) {
                shortest = arrivals.first[0].travelTime;
            }
            // In ARRIVAL mode with no time chosen, the info row gets null. Otherwise it carries
            // the arrival, which is always null in DURATION mode because only chooseArrival sets
            // it, together with the shortest travel time.
            items.add(newObjectItem(2, new ArrivalTimeFinderSection.ArrivalTimeInfoItem(type,
                    arrival == null && type == ArrivalTimeFinderType.ARRIVAL ? null : new ArrivalTimeInfo(arrival, shortest))).build());
            if (arrivals == null) {
                return;
            }
            items.add(SectionItem.SectionItems.infoText(context.getString(R.string.habitat_list)));
            // Positions count from 1 in list order.
            int position = 1;
            for (HabitatList.HabitatArrivalTime entry : arrivals.first) {
                String text = TimeUtils.formatDuration(entry.travelTime);
                // Departure is the arrival minus the travel time in milliseconds: an arrival of
                // 18:00 and a travel time of 7,200,000 give the two-hour duration followed by " /
                // 16:00".
                if (type == ArrivalTimeFinderType.ARRIVAL && arrival != null) {
                    Date departure = new Date(arrival.getTime() - entry.travelTime);
                    text = text + " / " + DateFormat.getTimeFormat(context).format(departure);
                }
                // checkUnits is true, so habitats lacking the unit get NO_UNITS and the target
                // itself gets TARGET.
                ArrivalTimeFinderColorCode code = ArrivalTimeFinderColorCode.determine(entry.habitat, target, unit,
                        context, true);
                // The habitat returned as the pair's second element, compared by reference, is the
                // one marked selected.
                items.add(newObjectItem(3, new ArrivalTimeFinderSection.HabitatEntry(entry.habitat, text, type,
                        target, position++, code)).setSelected(entry.habitat == arrivals.second).build());
            }
        }
    }

    /** Asks for the wished arrival time of day (the next such time from now). */
    void chooseArrival() {
        // The dialog opens at the chosen arrival if there is one, and otherwise at the current
        // time of day.
        Calendar now = Calendar.getInstance();
        if (arrival != null) {
            now.setTime(arrival);
        }
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar chosen = Calendar.getInstance();
                chosen.setTimeInMillis(TimeUtils.currentTime());
                chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
                chosen.set(Calendar.MINUTE, minute);
                chosen.set(Calendar.SECOND, 0);
                // A time already past today moves to tomorrow: at 14:30, picking 09:15 gives 09:15
                // the next day, while picking 16:00 stays today.
                if (chosen.getTimeInMillis() < TimeUtils.currentTime()) {
                    chosen.add(Calendar.DAY_OF_MONTH, 1);
                }
                arrival = chosen.getTime();
                reloadSections();
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
    }

    /** Sends from the chosen habitat: it becomes the current one and the action opens. */
    void sendFrom(Habitat habitat, PublicHabitat target) {
        // The habitat is selected first so that it is the current one when the action opens.
        getSession().selectHabitat(habitat.getId());
        selection.execute(this, target);
    }

    private static class FinderListener extends BaseListener {
        private final ArrivalTimeFinderController finder;

        FinderListener(ArrivalTimeFinderController finder) {
            super(finder);
            this.finder = finder;
        }

        @Override
        public boolean handleEvent(SectionEvent event) {
            // Only select events are handled; anything else is left unconsumed by returning false.
            if (!((PrimaryCell) event.getView()).isSelectEvent(event)) {
                return false;
            }
            Object payload = event.getItem().getPayload();
            switch (event.getItem().getType()) {
                // Both the action row and the unit row open the settings with the payload's mode
                // and habitat.
                case 0:
                case 1: {
                    ArrivalTimeFinderSection.FinderItem item = (ArrivalTimeFinderSection.FinderItem) payload;
                    ArrivalTimeFinderSettingsController.open(finder, item.type, item.habitat);
                    return true;
                }
                case 2:
                    // Picking a time applies only in ARRIVAL mode; in DURATION mode the tap is not
                    // consumed.
                    if (finder.type == ArrivalTimeFinderType.ARRIVAL) {
                        finder.chooseArrival();
                        return true;
                    }
                    return false;
                case 3: {
                    ArrivalTimeFinderSection.HabitatEntry entry = (ArrivalTimeFinderSection.HabitatEntry) payload;
                    // Only AVAILABLE habitats send; taps on NO_UNITS and TARGET rows are ignored.
                    if (entry.colorCode != ArrivalTimeFinderColorCode.AVAILABLE) {
                        return false;
                    }
                    finder.sendFrom(entry.habitat, entry.targetHabitat);
                    return true;
                }
                default:
                    return false;
            }
        }
    }
}
