/*
 * Shows one habitat's support bridge, loaded from the server, as a section of battle rounds
 * followed by a section of buttons. The habitat id and an optional key arrive as arguments. onLoad
 * requests the bridge only while none is held yet. The first answer becomes the held bridge, and
 * later answers are copied into that same object, so the sections and listeners that received it
 * keep working on it. The number of visible rounds is shared with the rounds section and its
 * listener through one value holder, which clamps it to the bridge's round count.
 */
package com.dorrefen.bk.ui.alliance.welvera;

import android.os.Bundle;
import android.view.View;

import app.welvera.WelveRa;
import app.welvera.WelveRaButtonsAdapter;
import app.welvera.WelveRaButtonsSection;
import app.welvera.WelveRaRoundsSection;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;
import sectionlist.ValueHolder;

/**
 * The support bridge of a habitat: its battle rounds with their state, and the buttons to
 * publish, copy, calculate from the transits and save the bridge.
 */
public class WelveRaController extends ListViewController {

    private int habitatId;
    /**
     * Read from the "key" argument and passed unchanged to viewWelveRa. show puts only the habitat
     * id into the arguments.
     */
    private String key;
    private WelveRa bridge;
    /**
     * The stored value can be larger than the bridge's round count, because only getValue clamps
     * it.
     */
    private int visibleRounds;

    private WelveRaRoundsSection roundsSection;
    private WelveRaBattleRoundListener roundsListener;
    private WelveRaButtonsSection buttonsSection;
    private WelveRaButtonsEventListener buttonsListener;

    /** The number of rounds shown; never more than the bridge has. */
    private final ValueHolder roundsValue = new ValueHolder() {
        @Override
        public void setValue(Object value) {
            // Stored without clamping. The limit is applied when the value is read.
            visibleRounds = (Integer) value;
        }

        @Override
        public Object getValue() {
            List rounds = bridge != null ? bridge.getBattleRounds() : null;
            // For example, with visibleRounds 5 and a bridge of 3 rounds this returns 3. With no
            // bridge loaded, or a bridge without a round list, it returns 5 unchanged.
            return rounds != null ? Math.min(visibleRounds, rounds.size()) : visibleRounds;
        }
    };

    public static void show(Controller controller, int habitatId) {
        Bundle args = new Bundle(1);
        args.putInt("habitatId", habitatId);
        controller.openController(WelveRaController.class, args);
    }

    public static void open(Controller controller, int habitatId) {
        show(controller, habitatId);
    }

    @Override
    public String getTag() {
        return "WelveRaController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.support_bridge;
    }

    @Override
    public void readArguments() {
        this.habitatId = getArguments().getInt("habitatId");
        this.key = getArguments().getString("key");
    }

    @Override
    protected void createModels() {
        // Starts from the session's battle round offset, but never below 1, so an offset of 0
        // shows one round.
        this.visibleRounds = Math.max(1, getSession().settings.battleRoundOffset);
        this.roundsSection = new WelveRaRoundsSection(this.roundsValue);
        // The rounds section and its listener get the same holder, so a count set through the
        // listener is what the section reads.
        this.roundsListener = new WelveRaBattleRoundListener(this, this.roundsValue);
        this.buttonsSection = new WelveRaButtonsSection();
        this.buttonsListener = new WelveRaButtonsEventListener(this);
    }

    @Override
    public void setupButtons() {
        setRightButton(R.drawable.bar_setup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelveRaSettingController.show(WelveRaController.this);
            }
        });
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_SUPPORT_BRIDGE");
        // A held bridge is not reloaded when the screen loads again, so local edits to it survive.
        // loadBridge can still be called directly to refresh.
        if (this.bridge == null) {
            loadBridge();
        }
    }

    /**
     * Looks up the habitat in the session's database first, then among the player's own habitats
     * by id. Returns null when neither has it.
     */
    private PublicHabitat findHabitat() {
        PublicHabitat habitat = getSession().database.getHabitat(this.habitatId);
        if (habitat == null) {
            for (Object o : getSession().player.getHabitats()) {
                if (((PublicHabitat) o).getId() == this.habitatId) {
                    return (PublicHabitat) o;
                }
            }
        }
        return habitat;
    }

    /** Loads the bridge of the habitat and shows it. */
    public void loadBridge() {
        final PublicHabitat habitat = findHabitat();
        // Without a known habitat, no request is sent and the screen stays empty.
        if (habitat == null) {
            return;
        }
        final BkSession session = getSession();
        executeRequest(new NetworkRequest() {
            // Carries the server's answer from execute to onFinish.
            private WelveRa loaded;

            @Override
            public void execute() throws NetworkException {
                this.loaded = session.viewWelveRa(habitat, WelveRaController.this.key);
            }

            @Override
            public void onFinish() {
                // A null answer leaves any bridge already held, and the list, unchanged.
                if (this.loaded == null) {
                    return;
                }
                // An answer without a habitat gets the one the request was made for, which the
                // buttons section relies on through canAccessHabitat.
                if (this.loaded.getHabitat() == null) {
                    this.loaded.setHabitat(habitat);
                }
                if (WelveRaController.this.bridge == null) {
                    WelveRaController.this.bridge = this.loaded;
                } else {
                    // The data is copied into the held object instead of replacing it, because the
                    // buttons listener and the sections hold that reference. The dirty flag is
                    // then cleared, since the content now matches the answer.
                    WelveRaController.this.bridge.copyFrom(this.loaded);
                    WelveRaController.this.bridge.setDirty(false);
                }
                reloadSections();
            }
        });
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(2);
        // Nothing is shown until a bridge has been loaded.
        if (this.bridge == null) {
            return sections;
        }
        this.roundsSection.setBridge(this.bridge);
        this.roundsSection.buildRows(getContext());
        sections.add(new WelveRaBattleRoundSection(this.roundsSection, getSectionContext(), this.roundsListener));

        // The listener and the section must receive the current bridge before buildRows, which
        // builds from it.
        this.buttonsListener.setCurrentBridge(this.bridge);
        this.buttonsSection.setBridge(this.bridge);
        // The buttons section switches to alliance mode when canAccessHabitat is true for the
        // bridge.
        this.buttonsSection.setAllianceMode(this.bridge.canAccessHabitat(getContext()));
        this.buttonsSection.buildRows(getContext());
        sections.add(new WelveRaButtonsAdapter(this.buttonsSection, getSectionContext(), this.buttonsListener, this));
        return sections;
    }
}
