/*
 * Builds the habitat screen reached from a building. The rows, in order, are a gold row that opens
 * billing, an artifacts row when a resource flag enables artifacts, a silver row with its exchange
 * rates when silver is global, and an editor to rename the habitat. setup reads the
 * "currentBuilding" argument and the session's selected habitat, then adds the rows. The editor
 * sends the new name through onChangeHabitatName on Done or Enter, or shows an info dialog when
 * the field is empty. Network calls run through AsyncNetworkTask, and screen changes go through
 * the controllers.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.ArtifactController;
import com.dorrefen.bk.controller.BillingController;
import com.dorrefen.bk.controller.ExchangeResourcesController;
import com.dorrefen.bk.controller.InfoController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.resources.ResourceResources;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.items.GoldItemView;
import com.dorrefen.bk.view.items.IconTextIconItem;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.MarketRateView;
import com.dorrefen.bk.view.items.SimpleEditItem;

import java.util.Locale;
import java.util.Map;

/**
 * Handles the edit name of habitat view.
 */
public class EditNameController extends RedrawController {

    /**
     * Row showing the player's current gold; tapping it opens billing.
     */
    private GoldItemView goldItem;
    /**
     * Holds the habitat's name at setup, and afterwards the last text submitted from the editor.
     */
    private String habitatName;
    private SimpleEditItem habitatNameEditor;
    private Integer habitatId;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setup();

    }

    /**
     * Setup the view.
     */
    @Override
    public void setup() {

        // The building is needed only for its conquest point rates and to check that it stands in
        // the habitat.
        final int buildingId = getArguments().getInt("currentBuilding");
        Building building = Session.current.model.buildings.findById(buildingId);


        habitatId = Session.current.selectedHabitatId;
        Habitat habitat = Session.current.habitats.get(this.habitatId);

        habitatName = habitat.name;

        // The gold resource is taken as the last entry of the resources list, so that list's order
        // decides which resource this row shows.
        GameResource gold = Session.current.model.resources.get(Session.current.model.resources.size() - 1);
        goldItem = new GoldItemView(getContext());
        goldItem.setIcon(gold.iconId);
        goldItem.setLabel(getString(gold.nameId), String.valueOf(Session.current.player.gold));
        goldItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToGoldView();
            }
        });
        addView(goldItem);

        // The artifacts row opens the artifacts screen, and its right icon shows the info page
        // "ArtifactInfo.html".
        if (getContext().getResources().getBoolean(R.bool.has_artifacts)) {
            IconTextIconItem vArtifacts = new IconTextIconItem(getActivity().context());
            vArtifacts.setLabel(R.string.artifacts);
            vArtifacts.setIcon(R.drawable.artifact_icon);
            vArtifacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openController(ArtifactController.class, null);
                }
            });
            vArtifacts.setRightIcon(android.R.drawable.ic_menu_info_details);
            vArtifacts.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InfoController(getActivity(), "ArtifactInfo.html").show();
                }
            });
            addView(vArtifacts);
        }

        if (HabitatUtils.globalSilver()) {
            ResourceResources silver = this.getContext().getResourceResource("Silver");
            InformationView vConquestPoints = new InformationView(this.getContext());
            vConquestPoints.setTextColorForValue(getContext().getResources().getColor(R.color.text_blue));
            vConquestPoints.setLabel(silver.name);
            vConquestPoints.setIcon(silver.icon);
            // Locale.ENGLISH makes the number use ASCII digits whatever the device locale is.
            vConquestPoints.setValueText(String.format(Locale.ENGLISH, "%d", Session.current.player.getConquestPoints()));
            this.addView(vConquestPoints);
            MarketRateView conquestPointsExchange = new MarketRateView(this.getContext());
            // The exchange row is built around the resource with id 6, with one caption per
            // conquest point rate of the building.
            final GameResource gamesilver = Session.current.model.resources.findById(6);
            this.habitatId = Session.current.selectedHabitatId;
            String resourcename = this.getString(gamesilver.nameId);
            conquestPointsExchange.setLabel(resourcename);
            conquestPointsExchange.setIcon(gamesilver.iconId);
            // Each rate is shown as one unit against the rate's amount of the keyed resource, so a
            // rate of 5 gives "1 : 5".
            for (Integer rateKey : IdCollections.keys(building.conquestPointsRates)) {
                String amount = "" + 1 + " : " + String.valueOf(building.conquestPointsRates.get(rateKey));
                GameResource resource = Session.current.model.resources.findById(rateKey);
                conquestPointsExchange.addCaptionView(resource.iconId, amount);
            }
            // The exchange screen opens only if this habitat has the building; otherwise the row
            // is shown without a click action.
            if (Session.current.habitats.get(this.habitatId).buildings.containsKey(building.primaryKey)) {

                conquestPointsExchange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        // The exchange screen receives the resource key and the building id so it
                        // can look both up again.
                        args.putInt("resourceKey", gamesilver.primaryKey);
                        args.putInt("currentBuilding", buildingId);

                        getParentController().openController(ExchangeResourcesController.class, args);
                    }
                });

            }
            addView(conquestPointsExchange);
        }

        habitatNameEditor = new SimpleEditItem(getContext());
        habitatNameEditor.setLabel(getString(R.string.rename_habitat));
        habitatNameEditor.setEditText(habitatName);

        habitatNameEditor.getEditor().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME Done action or an Enter key-down. The event may be null
                // for IME actions, so it is checked for null before it is read.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The submitted text replaces habitatName even when it is empty. An empty name
                    // opens the info dialog instead of sending a request.
                    habitatName = habitatNameEditor.getEditText().toString();
                    if (habitatName == null || habitatName.length() == 0) {
                        showInfoDialog();
                    } else {
                        onChangeHabitatName(habitatName);
                    }
                    // Returning true consumes Done or Enter so the editor does not handle it
                    // again. Other actions return false and keep their default handling.
                    return true;
                }
                return false;
            }
        });
        this.addView(habitatNameEditor);
    }

    /**
     * Opens the gold buy view.
     */
    public void switchToGoldView() {
        Bundle args = new Bundle();
        getParentController().openController(BillingController.class, args);
    }

    /**
     * Changes the habitat name and requests it from the server.
     * 
     * @param newName the new name to change to
     */
    public void onChangeHabitatName(final String newName) {

        // The rename runs in the background against the habitat captured in setup; the list is not
        // rebuilt here.
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkError {
                Session.current.changeHabitatName(habitatId, newName);

            }
        });

    }


    /**
     * Shows an information dialog about the name not equaling any criteria required for names.
     */
    public void showInfoDialog() {
        // Called from the editor callback only when the submitted name is empty.
        String title = getString(R.string.invalid_input);
        String message = getString(R.string.the_name_you_entered_is_not_allowed);

        new BkAlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

}
