/*
 * Shows a modal list of the player's habitats beneath a summary row of totals, lets the user pick
 * one habitat, and records that choice. onCreateView adds the summary and a spacer as list
 * headers, then sets an adapter over the session's habitats. onViewCreated scrolls to the selected
 * habitat. A tap below the headers updates and saves the selection, notifies observers and closes
 * the modal. The adapter and the summary row fill the same habitat layout: resource cells are
 * matched by index to the game model's resource list, and unit counts follow in ascending unit-id
 * order.
 */
package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.Habitats;
import com.dorrefen.bk.model.Resource;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.view.UnitView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HabitatselectionController extends ModalController implements AdapterView.OnItemClickListener {

    private ListView list;
    private List<Habitat> habitats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.controller_habitat_list, null);
        list = (ListView) root.findViewById(R.id.list);

        // Kept in a field so that onViewCreated can find the selected habitat's index in the same
        // list the adapter shows.
        habitats = Session.current.habitats.asList(getContext());
        // The summary and the spacer take list positions 0 and 1, so onViewCreated and onItemClick
        // both offset habitat positions by two.
        list.addHeaderView(getSummaryView(Session.current.habitats));
        TextView diver = new TextView(getContext());
        diver.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.listview_header_margin));
        list.addHeaderView(diver);
        list.setAdapter(new HabitatArrayAdapter(getContext(), R.layout.view_habitat, habitats, HabitatUtils.globalSilver()));
        list.setOnItemClickListener(this);

        return root;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // If the selected habitat is not in the list, indexOf returns -1 and the scroll target
        // becomes 1, which is the spacer row.
        Habitat currentHabitat = Session.current.selectedHabitat();
        // two header views (summary and divider) precede the habitats
        scrollListToPosition(habitats.indexOf(currentHabitat) + 2);
    }


    /**
     * The selection is posted on the list's queue with a 100 ms delay instead of being set
     * directly, so it runs only after the current call has returned.
     */
    public void scrollListToPosition(final int position) {
        final ListView list = (ListView) getView().findViewById(R.id.list);
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                list.setSelection(position);
            }
        }, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Positions 0 and 1 are the two headers, so taps on them are ignored. getItemAtPosition on
        // the parent accounts for the headers, so position 2 yields the first habitat.
        if (position > 1) {
            Habitat habitat = (Habitat) parent
                    .getItemAtPosition(position);

            // The session and the preferences are updated before observers are notified, so
            // observers read the new id. The modal is closed last.
            Session.current.selectedHabitatId = habitat.id;
            HabitatselectionController.saveSelectedHabitat(getContext(), habitat.id);
            Session.current.notifyObservers();
            popController();
        }
    }

    /**
     * The key is scoped to the selected world, so each world keeps its own choice. For example,
     * world id 3 gives "selected_habitat_for_world_3". habitatId is unboxed for putInt, so it must
     * not be null. commit() writes synchronously.
     */
    public static void saveSelectedHabitat(BkContext context, Integer habitatId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("selected_habitat_for_world_" + Worlds.current.selected.id, habitatId).commit();
    }

    /**
     * Renders one row per habitat. The globalSilver flag is read once when the controller creates
     * the adapter.
     */
    private static class HabitatArrayAdapter extends ArrayAdapter<Habitat> {
        BkContext context;
        private final boolean globalSilver;

        public HabitatArrayAdapter(Context context, int textViewResourceId,
                                   List<Habitat> habitats, boolean globalSilver) {
            super(context, textViewResourceId, habitats);
            // The context passed in must be a BkContext, or this cast throws ClassCastException.
            this.context = (BkContext) context;
            this.globalSilver = globalSilver;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.view_habitat, parent,
                        false);
            }
            final Habitat habitat = getItem(position);

            ImageView imageView = (ImageView) view.findViewById(R.id.castle_image);
            // An attacked habitat shows the warning icon in place of the castle icon.
            if (habitat.attacked()) {
                imageView.setImageResource(R.drawable.attack_warning);
            } else {
                imageView.setImageResource(R.drawable.button_castle);
            }

            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(habitat.name);

            textView = (TextView) view.findViewById(R.id.points);
            textView.setText(String.valueOf(habitat.points));

            ViewGroup group = (ViewGroup) view.findViewById(R.id.resources);
            // Cell i shows model resource i, so the layout must not have more resource cells than
            // the model has resources. When global silver applies, the resource with primary key 6
            // is hidden.
            for (int i = 0; i < group.getChildCount(); i++) {
                textView = (TextView) group.getChildAt(i);
                GameResource r = Session.current.model.resources.get(i);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, r.iconId, 0, 0);
                if (this.globalSilver && r.primaryKey == 6) {
                    textView.setVisibility(View.GONE);
                }	else {
                    textView.setText(habitat.resources.get(r.primaryKey)
                            .available().toString());
                    this.setColorOfResource(textView, habitat.resources.get(r.primaryKey));
                }
            }

            group = (ViewGroup) view.findViewById(R.id.units);
            // A recycled row still holds the unit views of the habitat it showed before, so they
            // are cleared before new ones are added.
            group.removeAllViews();
            if (habitat.habitatUnits.getStationedUnit() != null) {
                HabitatUnit u = habitat.habitatUnits.getStationedUnit();
                // Sorting the ids keeps unit columns in a stable order. For example, ids {5, 1, 3}
                // show as 1, 3, 5.
                ArrayList<Integer> keys = new ArrayList<Integer>(u.habitatUnits.keySet());
                java.util.Collections.sort(keys);
                for (Integer unitId : keys) {
                    UnitView v = new UnitView(context);
                    Unit unit = Session.current.model.units
                            .findById(unitId);
                    v.setIcon(unit.iconId);
                    v.setText(u.habitatUnits.get(unitId).toString());
                    group.addView(v);
                }
            } else {
                // When no unit is stationed, a blank 150-pixel cell with weight 1 keeps the unit
                // area from collapsing.
                TextView emptyView = new TextView(getContext());
                emptyView.setLayoutParams(new LinearLayout.LayoutParams(0, 150, 1));
                group.addView(emptyView);
            }

            boolean selected = false;
            // equals compares the boxed ids by value. Using == here would compare object identity.
            if (Session.current.selectedHabitatId.equals(habitat.id)) {
                selected = true;
            }
            this.setBackgroud(view, position, selected);


            return view;
        }

        /**
         * Rows are drawn as one grouped block: a single shape when there is only one habitat,
         * otherwise a top, middle or bottom shape. The selected habitat uses the pressed variant.
         * With three habitats, positions 0, 1 and 2 get top, mid and bot.
         */
        private void setBackgroud(View view, int position, boolean selected) {
            if (this.getCount() == 1) {
                view.setBackgroundResource(selected ? R.drawable.ui_item_background_single_pressed : R.drawable.ui_item_background_single);
            } else if (position == 0) {
                view.setBackgroundResource(selected ? R.drawable.ui_item_background_top_pressed : R.drawable.ui_item_background_top);
            } else if (this.getCount() == position + 1) {
                view.setBackgroundResource(selected ? R.drawable.ui_item_background_bot_pressed : R.drawable.ui_item_background_bot);
            } else {
                view.setBackgroundResource(selected ? R.drawable.ui_item_background_mid_pressed : R.drawable.ui_item_background_mid);
            }
        }

        /**
         * The text is red when the amount reaches or exceeds storage, orange at 80% full or more,
         * and black otherwise. For example, with a store of 1000, an amount of 800 rounds to 80
         * and turns orange, while an amount of 1000 gives a difference of 0 and turns red.
         */
        private void setColorOfResource(TextView textView, Resource res) {

            Integer value = res.storeAmount;
            Integer amount = res.amount;

            // Double arithmetic avoids integer truncation, and the result is rounded to the
            // nearest whole percent. A store of zero is caught by the red check before the
            // percentage is used.
            Double p1 = 100.0 / value * amount;
            Integer percent = Math.round(p1.floatValue());

            if ((value - amount) <= 0) {
                textView.setTextColor(getContext().getResources().getColor(R.color.red));
            } else if (percent >= 80) {
                textView.setTextColor(getContext().getResources().getColor(R.color.orange));
            } else {
                textView.setTextColor(getContext().getResources().getColor(R.color.text_black));
            }
        }
    }

    /**
     * Builds the non-clickable header row from the totals across all habitats, using the same
     * layout as a habitat row.
     */
    public View getSummaryView(Habitats habitats) {
        Habitat habitat = habitats.getHabitatSummary();
        Map<Integer, Integer> resourceSummary = habitats.getResourceSummary();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_habitat, null);
        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(getString(R.string.summary));

        textView = (TextView) view.findViewById(R.id.points);
        textView.setText(String.valueOf(habitat.points));

        int colorBlack = getContext().getResources().getColor(R.color.text_black);
        int colorBlue = getContext().getResources().getColor(R.color.text_blue);

        ViewGroup group = (ViewGroup) view.findViewById(R.id.resources);
        // Cells alternate between black and blue text. The toggle also runs for the
        // conquest-points cell, so the colors stay tied to cell position.
        boolean isFirstColor = true;
        for (int i = 0; i < group.getChildCount(); i++) {
            textView = (TextView) group.getChildAt(i);
            GameResource r = Session.current.model.resources.get(i);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, r.iconId, 0, 0);
            // Under global silver, the cell for primary key 6 shows the player's conquest points
            // instead of a resource total, and its text color is left unchanged.
            if (HabitatUtils.globalSilver() && r.primaryKey == 6) {
                textView.setText(String.valueOf(Session.current.player.getConquestPoints()));
            } else {
                textView.setText(resourceSummary.get(r.primaryKey).toString());
                textView.setTextColor(isFirstColor ? colorBlack : colorBlue);
            }
            //change color for next cell
            isFirstColor = !isFirstColor;
        }

        group = (ViewGroup) view.findViewById(R.id.units);
        group.removeAllViews();
        // In the summary habitat, the unit entry keyed 0 holds the unit totals.
        if (habitat.habitatUnits.get(0) != null) {
            HabitatUnit totalUnit = habitat.habitatUnits.get(0);
            ArrayList<Integer> keys = new ArrayList<Integer>(totalUnit.habitatUnits.keySet());
            Collections.sort(keys);
            isFirstColor = true;
            for (Integer unitId : keys) {
                UnitView unitView = new UnitView(getContext());
                Unit unit = Session.current.model.units.findById(unitId);
                unitView.setIcon(unit.iconId);
                String count = totalUnit.habitatUnits.get(unitId).toString();
                unitView.setText(count);
                unitView.setTextColor(isFirstColor ? colorBlack : colorBlue);
                //change color for next cell
                isFirstColor = !isFirstColor;
                group.addView(unitView);
            }
        } else {
            TextView emptyView = new TextView(getContext());
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(0, 150, 1));
            group.addView(emptyView);
        }

        // Uses the single-row background without a pressed variant, because the summary row is
        // never selected.
        view.setBackgroundResource(R.drawable.ui_item_background_single_none);

        return view;
    }

}
