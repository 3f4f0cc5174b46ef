/*
 * Lets the player choose the diplomatic relation between their own alliance and another alliance
 * passed in the arguments. onCreate reads that alliance from the "alliance" argument and uses its
 * name as the title. setup, run from onViewCreated, reads the current relation code from the
 * player's alliance diplomacies and adds five selectable rows for the codes -1, 0, 1, 2 and 3. The
 * row that matches the current relation is marked selected and gets no click handler. Every other
 * row loses its right icon and, when tapped, sends its code through onChangeAllianceDiplomacy,
 * which closes the modal in the task's onPostExecute.
 */
package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.DiplomacySelectItem;

/**
 * The Class ChangeAllianceRelationshipController.
 */
public class ChangeAllianceRelationshipController extends TitleModalController {

    private DiplomacySelectItem enemyRelationship;

    private DiplomacySelectItem neutralRelationship;

    private DiplomacySelectItem alliedRelationship;

    private DiplomacySelectItem vasallRelationship;

    private DiplomacySelectItem napRelationship;

    /**
     * The other alliance whose relation is edited; its id keys both the lookup in setup and the
     * update request.
     */
    private Alliance alliance;

    public void onCreate() {
        super.onCreate();

        Bundle arguments = getArguments();
        // The bundle must hold a serialized Alliance under "alliance", and onCreate must run
        // before setup, which dereferences this field.
        alliance = (Alliance) arguments.getSerializable("alliance");
        setTitle(alliance.getName());
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {

        View view = super.onCreateView(inflater, container);

        FrameLayout contentView = (FrameLayout) view.findViewById(R.id.content);
        inflater.inflate(R.layout.controller_change_alliance_diplomacy, contentView, true);

        return view;
    }

    public void setup() {
        ItemListView diplomacyItems = (ItemListView) getView().findViewById(
                R.id.relationships);

        // Set current relationship

        Integer relationship = Session.current.player.getAlliance().getDiplomacies().getRelation(alliance.getId(), 0);

        // Enemy relationship
        enemyRelationship = new DiplomacySelectItem(getContext());
        enemyRelationship.setIcon(R.drawable.alliance_enemy);
        enemyRelationship.setLabel(getString(R.string.enemy));

        // Each row compares relationship with its own code, and a null relationship never matches
        // here; with relationship 2, for example, only the ally row is selected and the other four
        // become clickable.
        if (relationship != null && -1 == relationship) {
            // The selected row keeps its right icon and gets no listener, so tapping the current
            // relation sends nothing.
            enemyRelationship.select();
        } else {
            enemyRelationship.removeRightIcon();
            enemyRelationship.setOnClickListener(new DiplomacyChangeListener(-1));
        }
        diplomacyItems.addView(enemyRelationship);

        // Neutral relationship
        neutralRelationship = new DiplomacySelectItem(getContext());
        neutralRelationship.setIcon(R.drawable.alliance_neutral);
        neutralRelationship.setLabel(getString(R.string.neutral));

        // Neutral is code 0 and is also selected when no relation is stored at all, so exactly one
        // row is always selected when relationship is null.
        if (relationship == null || 0 == relationship) {
            neutralRelationship.select();
        } else {
            neutralRelationship.removeRightIcon();
            neutralRelationship.setOnClickListener(new DiplomacyChangeListener(0));
        }
        diplomacyItems.addView(neutralRelationship);

        // NAP
        napRelationship = new DiplomacySelectItem(getContext());
        napRelationship.setIcon(R.drawable.alliance_nap);
        napRelationship.setLabel(getString(R.string.nap));

        // Code 1 is the NAP row.
        if (relationship != null && 1 == relationship) {
            napRelationship.select();
        } else {
            napRelationship.removeRightIcon();
            napRelationship.setOnClickListener(new DiplomacyChangeListener(1));
        }
        diplomacyItems.addView(napRelationship);

        // Allied relationship
        alliedRelationship = new DiplomacySelectItem(getContext());
        alliedRelationship.setIcon(R.drawable.alliance_ally);
        alliedRelationship.setLabel(getString(R.string.ally));

        // Code 2 is the ally row.
        if (relationship != null && 2 == relationship) {
            alliedRelationship.select();
        } else {
            alliedRelationship.removeRightIcon();
            alliedRelationship.setOnClickListener(new DiplomacyChangeListener(2));
        }
        diplomacyItems.addView(alliedRelationship);

        // Vassal
        vasallRelationship = new DiplomacySelectItem(getContext());
        vasallRelationship.setIcon(R.drawable.alliance_vassal);
        vasallRelationship.setLabel(getString(R.string.vassal_liege_lord));

        // Code 3 is the vassal row, the last one added.
        if (relationship != null && 3 == relationship) {
            vasallRelationship.select();
        } else {
            vasallRelationship.removeRightIcon();
            vasallRelationship.setOnClickListener(new DiplomacyChangeListener(3));
        }

        diplomacyItems.addView(vasallRelationship);

    }

    /**
     * on change alliance diplomacy.
     * 
     * @param newRelationship the new relationship
     */
    public void onChangeAllianceDiplomacy(final int newRelationship) {
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkError {
                // Sends the other alliance's id with the chosen code; the modal closes only in
                // onPostExecute.
                Session.current.setDiplomaticRelation(alliance.getId(), newRelationship);
            }

            @Override
            public void onPostExecute() {
                close();
            }
        });
    }

    /**
     * Click listener that requests a change to the given relationship.
     */
    public class DiplomacyChangeListener implements View.OnClickListener {

        /**
         * Instantiates a new diplomacy change listener.
         * 
         * @param newRelationship the new relationship
         */
        DiplomacyChangeListener(final int newRelationship) {
            // Each clickable row gets its own listener instance carrying that row's code.
            relationship = newRelationship;
        }

        /**
         * The relationship.
         */
        private final int relationship;

        public void onClick(View v) {
            // Starts the request with the stored code, for example -1 when the enemy row is
            // tapped.
            onChangeAllianceDiplomacy(relationship);
        }
    }
}
