/*
 * Dispatches list events by the row type ids from IxroTraModel: each branch casts the view and
 * payload, calls the matching optional source or the ModelContext, and then refreshes the affected
 * cells. Sources are injected through the Builder and may be null, in which case events on their
 * rows count as unhandled. An event on a slider item passes through two switches. The first only
 * decides the return value, and the second forwards the slider value to the SectionSource.
 */
package com.dorrefen.bk.ui.ixrotra;

import static com.dorrefen.bk.ui.ixrotra.IxroTraModel.BUILDINGS;
import static com.dorrefen.bk.ui.ixrotra.IxroTraModel.DATE;
import static com.dorrefen.bk.ui.ixrotra.IxroTraModel.HABITAT;
import static com.dorrefen.bk.ui.ixrotra.IxroTraModel.HABITATS;
import static com.dorrefen.bk.ui.ixrotra.IxroTraModel.RESEARCH;
import static com.dorrefen.bk.ui.ixrotra.IxroTraModel.UNITS;
import static com.dorrefen.bk.ui.ixrotra.IxroTraModel.UPGRADE;

import android.util.Pair;

import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.section.cell.PrimaryCell;
import app.habitat2.BelsaRenBuilder;
import app.listeners.BaseListener;
import app.support.HelpshiftBridge;
import app.util.AppLogger;
import app.ui.section.HabitatCell;

import binding.SliderChange;

import sources.BuildingsSource;
import sources.HabitatSource;
import sources.ModelContext;
import sources.ResearchSource;
import sources.SectionSource;
import sources.TroopSource;
import sources.UnitsSource;
import sources.UpgradeSource;

import sectionlist.ValueHolder;

/**
 * Routes clicks and slider changes on IxroTraModel rows to the matching source or model
 * callback, and refreshes the affected cells afterwards. Returns false for events it does not act
 * on.
 */
final public class IxroTraEventListener extends BaseListener {
    /**
     * Log tag for the severe entries written when an event carries an unknown row type.
     */
    private static final String TAG = "IxroTraEventListener";

    /**
     * Optional targets, each set only through the Builder; a null one leaves its row's select
     * events unhandled.
     */
    private HabitatSource habitatSource;
    private UnitsSource unitsSource;
    private ResearchSource researchSource;
    private SectionSource sectionSource;
    private BuildingsSource buildingsSource;
    private UpgradeSource upgradeSource;
    private TroopSource troopSource;
    /**
     * Required; it receives the type toggles, date selection and help lookups for type rows.
     */
    private final ModelContext modelContext;

    @Override
    public boolean handleSectionEvent(SectionEvent ev) {
        // Starts true; each branch that does not act sets it false, and it is returned to the
        // caller.
        boolean handled = true;
        // Each case casts the view and payload to the shapes IxroTraModel builds for that row
        // type. Changing the model's payloads requires changing these casts.
        switch (ev.getItem().getType()) {
            case HABITATS:
                BelsaRenBuilder habitat = (BelsaRenBuilder) ev.getItem().getPayload();
                // Items without a toggle return null here, and events on them are reported
                // unhandled.
                ValueHolder<Boolean> toggle = habitat.getToggle();

                if (toggle != null) {
                    // A selected habitat can always be deselected; selecting needs an enabled
                    // view, so a tap on a disabled row changes nothing and returns false.
                    if (toggle.getValue()) {
                        toggle.setValue(false);
                    } else if (ev.getView().isEnabled()) {
                        toggle.setValue(true);
                    } else {
                        handled = false;
                    }

                    // In IxroTraModel the toggle write recomputes type states and saves the
                    // selection; this refresh redraws the rows that show them.
                    registerViewTypes();
                } else {
                    handled = false;
                }
                break;
            case IxroTraModel.TYPE:
                PrimaryCell cell = (PrimaryCell) ev.getView();
                // The payload is the Pair built by IxroTraModel.addTypeToggles; its first value
                // reads the type's state (-1 none selectable, 0 some selected, 1 all selected).
                Pair<ValueHolder<Integer>, PublicType> data = (Pair<ValueHolder<Integer>, PublicType>) ev.getItem().getPayload();
                final PublicType type = data.second;
                if (cell.isSelectEvent(ev)) {
                    // Any state other than 1 asks to activate the type, and state 1 asks to
                    // deactivate it. Example: state 0 or -1 gives true, state 1 gives false.
                    boolean setActive = data.first.getValue() != 1;
                    this.modelContext.setTypeActive(type, setActive);
                    registerViewTypes();
                } else if (cell.isRightImageEvent(ev)) {
                    // A resource id of 0 means the type has no help page, so the tap is reported
                    // unhandled.
                    final int res = modelContext.getTypeHelpResource(type);
                    if (res != 0) {
                        HelpshiftBridge.showFaqSectionByResource(controller, res);
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                break;
            case DATE:
                // Only select events count; other taps on the date row are reported unhandled.
                if (((PrimaryCell) ev.getView()).isSelectEvent(ev)) {
                    modelContext.onDateSelected();
                } else {
                    handled = false;
                }
                break;
            // RESEARCH, UNITS, BUILDINGS and HABITAT share one pattern: act only on a select event
            // and only when the matching source is set.
            case RESEARCH:
                if (((PrimaryCell) ev.getView()).isSelectEvent(ev) && researchSource != null) {
                    researchSource.showResearch();
                } else {
                    handled = false;
                }
                break;
            case IxroTraModel.UNITS:
                if (((PrimaryCell) ev.getView()).isSelectEvent(ev) && unitsSource != null) {
                    unitsSource.showUnits();
                } else {
                    handled = false;
                }
                break;
            case BUILDINGS:
                if (((PrimaryCell) ev.getView()).isSelectEvent(ev) && buildingsSource != null) {
                    buildingsSource.showBuildings();
                } else {
                    handled = false;
                }
                break;
            case HABITAT:
                if (((PrimaryCell) ev.getView()).isSelectEvent(ev) && habitatSource != null) {
                    habitatSource.showHabitats();
                } else {
                    handled = false;
                }
                break;
            case IxroTraModel.UPGRADE:
                PrimaryCell upgradeCell = (PrimaryCell) ev.getView();
                if (upgradeCell.isSelectEvent(ev) && upgradeSource != null) {
                    upgradeSource.showUpgrades();
                    // Showing upgrades is followed by the same full refresh as a selection change.
                    registerViewTypes();
                } else if(upgradeCell.isRightImageEvent(ev) && upgradeSource != null) {
                    // Help for the upgrade row comes from the source rather than the ModelContext;
                    // 0 again means there is none.
                    final int res = upgradeSource.getHelpResource();
                    if (res != 0) {
                        HelpshiftBridge.showFaqSectionByResource(controller, res);
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                break;
            case IxroTraModel.TROOPS:
                if (((PrimaryCell) ev.getView()).isSelectEvent(ev) && troopSource != null) {
                    troopSource.showTroops();
                    // The TROOPS row is refreshed on its own here because registerViewTypes does
                    // not cover it.
                    controller.refreshCells(PrimaryCell.class, IxroTraModel.TROOPS);
                } else {
                    handled = false;
                }
                break;
            // Slider rows are acted on by the slider switch below.
            case IxroTraModel.SECTION:
                // Reports handled only for a slider item whose event carries a slider change while
                // a SectionSource exists; the value itself is forwarded below.
                handled = ev.getItem().hasItemClass(BkSlider.class) && ev.isSlider() && sectionSource != null;
                break;
            default:
                // Unknown types are logged with an exception to capture a stack trace, but nothing
                // is thrown.
                String logLine = "Unexpected SubType" + ev.getItem().getType();
                AppLogger.logSevere(TAG, logLine, new IllegalStateException(logLine));
                handled = false;
                break;
        }

        // Runs after the first switch for every slider item, so a slider item with an unknown type
        // is logged twice.
        if (ev.getItem().hasItemClass(BkSlider.class)) {
            switch (ev.getItem().getType()) {
                case IxroTraModel.SECTION:
                    if (ev.isSlider() && sectionSource != null) {
                        SliderChange max = ev.getSlider();
                        // Only the slider value is passed on; the return value was already fixed
                        // by the SECTION case above.
                        sectionSource.onSliderChanged(max.getValue());
                    }
                    break;
                default:
                    String logLine = "Unexpected SubType" + ev.getItem().getType();
                    AppLogger.logSevere(TAG, logLine, new IllegalStateException(logLine));
                    break;
            }
        }
        return handled;
    }

    /**
     * Redraws the habitat, slider, type, date, buildings, units and upgrade cells; the TROOPS,
     * RESEARCH and HABITAT rows are left as they are.
     */
    private void registerViewTypes() {
        controller.refreshCells(HabitatCell.class, IxroTraModel.HABITATS);
        controller.refreshCells(BkSlider.class, IxroTraModel.SECTION);
        controller.refreshCells(PrimaryCell.class, IxroTraModel.TYPE);
        controller.refreshCells(PrimaryCell.class, IxroTraModel.DATE);
        controller.refreshCells(PrimaryCell.class, BUILDINGS);
        controller.refreshCells(PrimaryCell.class, UNITS);
        controller.refreshCells(PrimaryCell.class, UPGRADE);
    }

    /**
     * Private, so instances come only from Builder; the controller is handed to BaseListener.
     */
    private IxroTraEventListener(ListViewController controller, ModelContext modelContext) {
        super(controller);
        this.modelContext = modelContext;
    }

    /**
     * Creates the listener at once, and each with* call writes into that same instance. build
     * returns that instance, so with* calls made after build still change a listener already
     * handed out.
     */
    public static class Builder {
        private final IxroTraEventListener listener;

        public Builder(ListViewController controller, ModelContext modelContext) {
            this.listener = new IxroTraEventListener(controller, modelContext);
        }

        public IxroTraEventListener build() {
            return this.listener;
        }

        public Builder withUnitsSource(UnitsSource unitsSource) {
            this.listener.unitsSource = unitsSource;
            return this;
        }

        public Builder withUpgradeSource(UpgradeSource upgradeSource) {
            this.listener.upgradeSource = upgradeSource;
            return this;
        }

        public Builder withTroopSource(TroopSource troopSource) {
            this.listener.troopSource = troopSource;
            return this;
        }

        public Builder withResearchSource(ResearchSource researchSource) {
            this.listener.researchSource = researchSource;
            return this;
        }

        public Builder withSectionSource(SectionSource sectionSource) {
            this.listener.sectionSource = sectionSource;
            return this;
        }

        public Builder withBuildingsSource(BuildingsSource buildingsSource) {
            this.listener.buildingsSource = buildingsSource;
            return this;
        }

        public Builder withHabitatSource(HabitatSource habitatSource) {
            this.listener.habitatSource = habitatSource;
            return this;
        }
    }
}
