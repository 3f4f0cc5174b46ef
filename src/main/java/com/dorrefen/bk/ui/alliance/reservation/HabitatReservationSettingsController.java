/*
 * Collects the alliance's reservation limits and sends them to the server through the session.
 * createModels builds the model and the event listener once, and createSections builds the items
 * and one section from that model. The submit button reads the period and player limits from the
 * same model and sends them in a network request. When that request finishes, the model's limits
 * are reset and the screen is popped.
 */
package com.dorrefen.bk.ui.alliance.reservation;

import android.view.View;

import app.reservation.HabitatReservationSettingEventListener;
import app.reservation.HabitatReservationSettingsModel;
import app.reservation.HabitatReservationSettingsSection;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;

/**
 * The alliance's reservation settings: reservations per player, reservation period and the
 * alliances the reservations are shared with.
 */
public class HabitatReservationSettingsController extends ListViewController {

    private HabitatReservationSettingsModel settingsModel;
    private HabitatReservationSettingEventListener settingsListener;

    public static void openSettings(Controller controller) {
        controller.openController(HabitatReservationSettingsController.class, null);
    }

    @Override
    public String getTag() {
        return "HabitatReservationSettingsController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.preferences;
    }

    @Override
    protected void createModels() {
        // The model and listener live as long as the screen, so each rebuild of the sections
        // reuses the same model and keeps its values.
        this.settingsModel = new HabitatReservationSettingsModel();
        this.settingsListener = new HabitatReservationSettingEventListener(this);
    }

    @Override
    public void setupButtons() {
        setRightButton(R.drawable.button_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_ALLIANCE");
        addTrackingType("ObType_PLAYER");
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // A player without an alliance gets an empty list and sees no rows, and the model's items
        // are never built.
        if (!getSession().player.hasAlliance()) {
            return sections;
        }
        // The items must be built before the section is made from the model, because the section
        // only receives the model.
        this.settingsModel.buildItems(getContext());
        sections.add(new HabitatReservationSettingsSection(this.settingsModel, getSectionContext(), this.settingsListener));
        return sections;
    }

    /** Sends the slider values; the screen closes when the server took them. */
    private void saveSettings() {
        // Both limits are read on the calling thread when submit is tapped, so the request sends
        // the values shown at that moment even if the model changes later.
        final BkSession session = getSession();
        final int duration = this.settingsModel.getPeriodLimit();
        final int number = this.settingsModel.getPlayerLimit();
        executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                session.applyHabitatReservationSettings(duration, number);
            }

            @Override
            public void onFinish() {
                // The limits are reset only in onFinish, after the request has run, and then the
                // screen closes.
                settingsModel.resetLimits();
                popController();
            }
        });
    }
}
