/*
 * Builds the ordered lists of TutorialEntry steps that the tutorial shows for each event. Most
 * methods first resolve the event's targets through EventTargets (building, unit, mission or
 * knowledge) and return an empty list when the building target is null. Each entry names the
 * screen to open (controller, arguments, bar button), the text, box gravity and buttons, and the
 * view to highlight. Several methods reuse one TutorialEntry.Builder across steps, so any setting
 * not changed again carries over into later entries. The "WithReward" variants pair a
 * non-skippable reward entry, which does not complete the step, with a follow-up entry that
 * completes it.
 */
package com.dorrefen.bk.tutorial;

import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;

import app.building.BuildingBasicInformationSection;
import app.building.BuildingListSection;
import app.building.BuildingUnitsSection;
import app.building.HabitatNameSection;
import map.castle.MapCastleActionSection;
import app.fortress.BuildingUpgradeCellSection;
import app.knowledge.KnowledgeItemHelper;
import app.missions.MissionBuildingSection;
import app.modifier.Building;
import app.recruit.RecruitSection;
import app.recruit.RecruitmentOrderSection;
import app.tracking.TimedTrackableEvent;
import app.transit.TransitSection;
import app.habitat.ui.TransportSection;
import app.util.EventTargets;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.HabitatEntity;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.ui.castle.HabitatAndCanvasController;
import com.dorrefen.bk.ui.castle.building.BuildingDetailsController;
import com.dorrefen.bk.ui.map.MapController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the step sequences shown for each tutorial event.
 */
public abstract class TutorialSteps {


    /**
     * Adds the map hint only while the player's habitat has an attacking transit, then always adds
     * a closing step. That closing step highlights the habitat bar button and TransitSection index
     * 0.
     */
    public static Collection buildAttackStartSteps(final BkActivity context) {
        final List steps = new ArrayList(2);

        // When there is no attacking transit, this entry is skipped and the list holds one step,
        // the one that completes the tutorial step.
        if (context.getSession().player.getHabitat().getTransits().getAttackingTransit() != null) {
            steps.add(new TutorialEntry.Builder()
                    .text(R.string.tutorial_attack_start_9)
                    .gravity(Gravity.TOP).buttonText(-1)
                    .barButton(R.id.bar_map_button)
                    .highlight(new ViewToHighlightDefinition(ViewToHighlightDefinition.CastleType.ATTACKING_HABITAT))
                    .onMap(true).showArrow(true).highlightClickable(true).build());
        }
        // This entry has a second highlight, so two views are marked at once: the habitat bar
        // button and the TransitSection row.
        steps.add(new TutorialEntry.Builder()
                .text(R.string.tutorial_attack_start_10)
                .gravity(Gravity.TOP).buttonText(-1)
                .barButton(R.id.bar_map_button)
                .highlight(new ViewToHighlightDefinition(R.id.bar_habitat_button))
                .secondHighlight(new ViewToHighlightDefinition(TransitSection.class, 0, true))
                .highlightClickable(true).showArrow(true).completesStep(true).build());
        return steps;
    }

    /**
     * Sorts the event's units by sort key, then returns either a lone intro step that completes
     * the tutorial step or a seven-step walkthrough. The walkthrough goes from the map to a free
     * castle, its action section and the transport screen.
     */
    public static Collection buildFirstAttackSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(7);
        final TutorialEntry.Builder builder = new TutorialEntry.Builder();

        // collectUnits may return null, so both the sort and the size test below guard against
        // that.
        final List<GameUnit> gameUnits = EventTargets.collectUnits(event, context);
        if (gameUnits != null) {
            // Sorting fixes which units the later steps pick: index 0 is used for the melee step
            // and index 2 for the long-range step. For example, sort keys "a", "b", "c" pick the
            // "a" unit as melee and the "c" unit as long range.
            Collections.sort(gameUnits, new Comparator<GameUnit>() {
                @Override
                public int compare(GameUnit gameUnit, GameUnit gameUnit2) {
                    return gameUnit.getSortKey(context).compareTo(gameUnit2.getSortKey(context));
                }
            });
        }
        // Without at least three unit types the tutorial ends with the first step
        boolean finishAfterThisStep = gameUnits == null || gameUnits.size() < 3;
        // This is only checked once at least three units exist. If the habitat lacks the units the
        // event needs, the list is also cut down to the intro step.
        if (!finishAfterThisStep) {
            finishAfterThisStep = !EventTargets.hasRequiredUnits(event, context.getSession().player.getHabitat(),
                    context.getSession().player.gameModel);
        }

        // The intro is built on the shared builder, so its controller, bar button and onMap
        // settings stay on the builder for the next two steps unless they are overridden.
        // completesStep is true exactly when no further steps follow.
        steps.add(builder.text(R.string.tutorial_attack_start_1)
                .buttonText(R.string.next).gravity(Gravity.BOTTOM)
                .highlight(new ViewToHighlightDefinition(R.id.view_frame))
                .controller(MapController.class)
                .barButton(R.id.bar_map_button)
                .onMap(true).completesStep(finishAfterThisStep)
                .build());

        if (!finishAfterThisStep) {
            // No controller, bar button or onMap reset here, so this step stays on the map with
            // MapController taken from the intro.
            steps.add(builder.text(R.string.tutorial_attack_start_2)
                    .buttonText(-1).gravity(Gravity.BOTTOM).showArrow(true)
                    .highlight(new ViewToHighlightDefinition(ViewToHighlightDefinition.CastleType.FREE_HABITAT))
                    .highlightClickable(true).onMap(true).build());
            // controller(null) and onMap(false) clear values carried over from the intro, because
            // this step highlights item 2 of MapCastleActionSection rather than the map.
            steps.add(builder.text(R.string.tutorial_attack_start_3)
                    .buttonText(-1).gravity(Gravity.TOP).controller(null)
                    .highlight(new ViewToHighlightDefinition(MapCastleActionSection.class, 2))
                    .highlightClickable(true).showArrow(true).onMap(false).build());
            // A new builder for the unit steps keeps the map settings piled up on the shared
            // builder out of them.
            final TutorialEntry.Builder meleeBuilder = new TutorialEntry.Builder();
            // get(0) cannot fail in this branch, because reaching it needs at least three units.
            GameUnit meleeUnit = gameUnits.get(0);
            steps.add(meleeBuilder.text(R.string.tutorial_attack_start_4)
                    .buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(TransportSection.class,
                            meleeUnit, R.id.right_button))
                    .highlightClickable(true).showArrow(true).build());
            // meleeBuilder is reused with only new text, so this step keeps the same highlight on
            // the melee unit's right button, top gravity, clickable highlight and arrow.
            steps.add(meleeBuilder.text(R.string.tutorial_attack_start_5).build());
            final TutorialEntry.Builder longRangeBuilder = new TutorialEntry.Builder();
            // Index 2 is the highest index the size check guarantees; with exactly three units it
            // is the last unit in sort order.
            GameUnit longRangeUnit = gameUnits.get(2);
            steps.add(longRangeBuilder.text(R.string.tutorial_attack_start_6)
                    .buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(TransportSection.class,
                            longRangeUnit, R.id.right_button))
                    .highlightClickable(true).showArrow(true).build());
            // The last walkthrough step highlights TransportSection with the value 25. Unlike the
            // unit steps before it, it sets waitForCompletion(true).
            steps.add(new TutorialEntry.Builder().text(R.string.tutorial_attack_start_7)
                    .buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(TransportSection.class,
                            25)).highlightClickable(true).showArrow(true).waitForCompletion(true).build());
        }

        return steps;
    }

    /**
     * One closing message that cannot be skipped, with no target lookup.
     */
    public static Collection buildEndSteps() {
        final List steps = new ArrayList(1);
        steps.add(new TutorialEntry.Builder()
                .text(R.string.tutorial_end_1).gravity(Gravity.BOTTOM).skippable(false).build());
        return steps;
    }

    /**
     * Three steps: tap the target building on the habitat canvas, then tap item 4 of
     * HabitatNameSection in its details, then a follow-up text. Returns an empty list when
     * findBuildingTarget finds nothing.
     */
    public static Collection<TutorialEntry> buildCastleNameSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List<TutorialEntry> steps = new ArrayList<TutorialEntry>(3);
        TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final Building building = EventTargets.findBuildingTarget(event, context);
        if (building != null) {
            // preferredView 1 is handed to HabitatAndCanvasController for the first step. The
            // warehouse steps use the same key with 2.
            final Bundle args = new Bundle(1);
            args.putInt("preferredView", 1);

            TutorialEntry.Builder current = builder.text(R.string.tutorial_castle_name_1)
                    .gravity(Gravity.BOTTOM).buttonText(-1)
                    .highlight(new ViewToHighlightDefinition(building.getBaseName())).highlightClickable(true)
                    .showArrow(true).arguments(args).controller(HabitatAndCanvasController.class)
                    .barButton(R.id.bar_habitat_button);

            steps.add(current.build());

            // The arguments come from createArguments with the building's primaryKey and true.
            // They open BuildingDetailsController from the second step on.
            final Bundle args2 = BuildingDetailsController.createArguments(building.primaryKey, true);

            TutorialEntry before = builder.text(R.string.tutorial_castle_name_2)
                    .gravity(Gravity.TOP).buttonText(-1)
                    .highlight(new ViewToHighlightDefinition(HabitatNameSection.class, 4)).highlightClickable(true)
                    .showArrow(true).arguments(args2).controller(BuildingDetailsController.class)
                    .barButton(R.id.bar_habitat_button).build();
            steps.add(before);
            // Only text, gravity, button and two flags change. This entry therefore keeps the
            // name-section highlight, the details controller and the arguments from the step
            // before, but with no arrow and a highlight that cannot be clicked.
            TutorialEntry after = builder.text(R.string.tutorial_castle_name_3)
                    .gravity(Gravity.TOP).buttonText(-1).highlightClickable(false).showArrow(false).build();
            steps.add(after);
        }
        return steps;
    }

    /**
     * Needs no event or target: four informational steps built from one builder. The controller,
     * arguments and bar button set on the first step carry through all four.
     */
    public static List<TutorialEntry> buildGeneralInformationSteps() {
        final List<TutorialEntry> steps = new ArrayList<TutorialEntry>(5);
        TutorialEntry.Builder builder = new TutorialEntry.Builder();

        TutorialEntry.Builder current;

        final Bundle args = new Bundle(1);
        args.putInt("preferredView", 1);

        current = builder.text(R.string.tutorial_general_information_1)
                .gravity(Gravity.BOTTOM).arguments(args).controller(HabitatAndCanvasController.class)
                .barButton(R.id.bar_habitat_button);
        // The first entry sets no highlight and no buttonText, so it shows whatever the builder
        // holds by default for those.
        steps.add(current.build());

        current = builder.text(R.string.tutorial_general_information_2)
                .gravity(Gravity.BOTTOM)
                .highlight(new ViewToHighlightDefinition(R.id.title_bar)).showArrow(true);
        steps.add(current.build());

        // This uses the same title-bar highlight as the previous step, with the arrow switched off
        // and the box moved to the top.
        current = builder.text(R.string.tutorial_general_information_3)
                .gravity(Gravity.TOP).highlight(new ViewToHighlightDefinition(R.id.title_bar)).showArrow(false);
        steps.add(current.build());

        // showArrow is not set again, so it stays false from the third step while the highlight
        // moves to the tabs.
        current = builder.text(R.string.tutorial_general_information_4)
                .gravity(Gravity.BOTTOM).highlight(new ViewToHighlightDefinition(R.id.tabs));
        steps.add(current.build());


        return steps;
    }

    /**
     * One step inside the target building's details. It points at the right image button of
     * MissionBuildingSection item 2 and waits for completion. The list is empty when there is no
     * building target.
     */
    public static List<TutorialEntry> buildMissionHalveSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List<TutorialEntry> steps = new ArrayList<TutorialEntry>(1);
        TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);
            steps.add(builder.text(R.string.tutorial_mission_halve_1).buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(MissionBuildingSection.class, 2,
                            R.id.right_image_button)).highlightClickable(true).showArrow(true)
                    .arguments(args).controller(BuildingDetailsController.class).barButton(R.id.bar_habitat_button)
                    .waitForCompletion(true).build());
        }
        return steps;
    }

    /**
     * Three steps. The mission is looked up only after the building is found, and it serves as the
     * MissionBuildingSection highlight key in steps two and three.
     */
    public static List<TutorialEntry> buildMissionStartSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List<TutorialEntry> steps = new ArrayList<TutorialEntry>(3);
        TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final Building building = EventTargets.findBuildingTarget(event, context);
        if (building != null) {
            final Mission mission = EventTargets.findMissionTarget(event, context);

            final Bundle args = new Bundle(1);
            args.putInt("preferredView", 1);

            TutorialEntry.Builder current = builder.text(R.string.tutorial_mission_start_1)
                    .buttonText(-1).gravity(Gravity.BOTTOM).highlightClickable(true)
                    .highlight(new ViewToHighlightDefinition(building.getBaseName())).showArrow(true)
                    .arguments(args).controller(HabitatAndCanvasController.class)
                    .barButton(R.id.bar_habitat_button);

            steps.add(current.build());

            final Bundle args2 = BuildingDetailsController.createArguments(building.primaryKey, true);

            // This step has a Next button and a highlight that cannot be clicked, so the player
            // reads about the mission first. The third step then asks for a tap on the mission's
            // right image button.
            TutorialEntry before = builder.text(R.string.tutorial_mission_start_2).buttonText(R.string.next).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(MissionBuildingSection.class, mission))
                    .highlightClickable(false).controller(BuildingDetailsController.class).arguments(args2).showArrow(false).build();
            steps.add(before);
            // Reuses the builder, so the details controller and arguments set in step two carry
            // into this entry.
            TutorialEntry after = builder.text(R.string.tutorial_mission_start_3)
                    .buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(MissionBuildingSection.class, mission,
                    R.id.right_image_button)).highlightClickable(true).showArrow(true).build();
            steps.add(after);
        }
        return steps;
    }


    /**
     * A single step in the building's details after a production facility finishes. It highlights
     * the right image button of BuildingBasicInformationSection item 8 and waits for completion.
     * The list is empty when there is no target.
     */
    public static List<TutorialEntry> buildProductionFacilityCompleteSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List<TutorialEntry> steps = new ArrayList<TutorialEntry>(1);

        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);
            TutorialEntry.Builder builder = new TutorialEntry.Builder();
            TutorialEntry.Builder current = builder
                    .controller(HabitatAndCanvasController.class)
                    .barButton(R.id.bar_habitat_button)
                    .controller(BuildingDetailsController.class).arguments(args);

            // Unlike the halve variant below, this entry does not request an arrow.
            current = current.text(R.string.tutorial_production_facility_complete_1)
                    .gravity(Gravity.TOP).highlight(new ViewToHighlightDefinition(BuildingBasicInformationSection.class, 8,
                    R.id.right_image_button))
                    .buttonText(-1).highlightClickable(true).waitForCompletion(true);
            TutorialEntry entry = current.build();
            steps.add(entry);
        }
        return steps;
    }

    /**
     * Builds the same entry as the production-facility complete step, with different text and
     * showArrow(true).
     */
    public static List<TutorialEntry> buildProductionFacilityHalveSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List<TutorialEntry> steps = new ArrayList<TutorialEntry>(1);

        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);
            TutorialEntry.Builder builder = new TutorialEntry.Builder();
            TutorialEntry.Builder current = builder
                    .controller(HabitatAndCanvasController.class)
                    .barButton(R.id.bar_habitat_button)
                    .controller(BuildingDetailsController.class).arguments(args);

            current = current.text(R.string.tutorial_production_facility_halve)
                    .gravity(Gravity.TOP).highlight(new ViewToHighlightDefinition(BuildingBasicInformationSection.class, 8,
                    R.id.right_image_button))
                    .buttonText(-1).highlightClickable(true).waitForCompletion(true).showArrow(true);
            TutorialEntry entry = current.build();
            steps.add(entry);
        }
        return steps;
    }

    /**
     * Three steps from a builder preset to the habitat canvas. Tap the building, read about item 9
     * of BuildingBasicInformationSection, then tap that item's right image button.
     */
    public static List<TutorialEntry> buildProductionFacilityStartSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List<TutorialEntry> steps = new ArrayList<TutorialEntry>(3);
        TutorialEntry.Builder builder = new TutorialEntry.Builder();

        // The returned builder is not kept. This works only because the calls change the builder
        // itself, so every later step starts with this controller and bar button.
        builder.controller(HabitatAndCanvasController.class).barButton(R.id.bar_habitat_button);

        final Building building = EventTargets.findBuildingTarget(event, context);
        if (building != null) {
            steps.add(builder.text(R.string.tutorial_production_facility_start_1)
                    .buttonText(-1).gravity(Gravity.TOP).highlightClickable(true)
                    .highlight(new ViewToHighlightDefinition(building.getBaseName())).showArrow(true).build());

            final Bundle args = BuildingDetailsController.createArguments(building.primaryKey, true);

            // Switches to BuildingDetailsController with the building's arguments. Gravity is not
            // set here, so TOP carries over from step one.
            steps.add(builder.text(R.string.tutorial_production_facility_start_2)
                    .buttonText(R.string.next).highlight(new ViewToHighlightDefinition(
                    BuildingBasicInformationSection.class, 9))
                    .highlightClickable(false).controller(BuildingDetailsController.class).arguments(args).showArrow(false).build());

            // Highlights the same section item as step two, now its right image button, with
            // clicking and the arrow switched back on. The controller and arguments carry over.
            steps.add(builder.text(R.string.tutorial_production_facility_start_3)
                    .highlight(new ViewToHighlightDefinition(BuildingBasicInformationSection.class, 9,
                            R.id.right_image_button))
                    .buttonText(-1).highlightClickable(true).showArrow(true).build());
        }

        return steps;
    }


    /**
     * One opening message on the habitat canvas with OK and Cancel buttons.
     */
    public static List<TutorialEntry> buildGameStartSteps() {
        final List<TutorialEntry> steps = new ArrayList<TutorialEntry>(1);

        final TutorialEntry.Builder builder = new TutorialEntry.Builder();
        steps.add(builder.gravity(Gravity.BOTTOM)
                .text(R.string.tutorial_start_1).buttonText(R.string.ok)
                .cancelText(R.string.cancel).barButton(R.id.bar_habitat_button)
                .controller(HabitatAndCanvasController.class).build());

        return steps;
    }

    /**
     * Finds the player's UnitOrder for the event's unit and points at that order's right image
     * button in the building details, then waits for completion. The list is empty when there is
     * no building target.
     */
    public static Collection buildRecruitmentCompleteSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(1);
        final TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final GameUnit unit = EventTargets.findUnitTarget(event, context);
            // findByUnit runs on the player's own habitat, not on the event's building target. Its
            // result is the RecruitmentOrderSection highlight key.
            final UnitOrder order = context.getSession().player.getHabitat().getUnitOrders().findByUnit(unit);
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);

            TutorialEntry.Builder current = builder
                    .text(R.string.tutorial_recruitment_complete_1)
                    .buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(RecruitmentOrderSection.class, order,
                            R.id.right_image_button))
                    .highlightClickable(true).showArrow(true)
                    .arguments(args).controller(BuildingDetailsController.class).barButton(R.id.bar_habitat_button)
                    .waitForCompletion(true);
            final TutorialEntry entry = current.build();
            steps.add(entry);
        }
        return steps;
    }

    /**
     * Uses the same order lookup and entry shape as the recruitment-complete step, with the halve
     * text.
     */
    public static Collection buildRecruitmentHalveSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(1);
        final TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final GameUnit unit = EventTargets.findUnitTarget(event, context);
            final UnitOrder unitOrder = context.getSession().player.getHabitat().getUnitOrders().findByUnit(unit);
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);

            TutorialEntry.Builder current = builder.text(R.string.tutorial_recruitment_halve_1)
                    .buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(RecruitmentOrderSection.class, unitOrder,
                            R.id.right_image_button))
                    .highlightClickable(true).showArrow(true)
                    .arguments(args).controller(BuildingDetailsController.class).barButton(R.id.bar_habitat_button)
                    .waitForCompletion(true);
            final TutorialEntry entry = current.build();
            steps.add(entry);
        }
        return steps;
    }

    /**
     * Four steps. Tap the building, tap the unit's right image button in BuildingUnitsSection,
     * then two steps in RecruitSection for that unit.
     */
    public static Collection buildRecruitmentStartSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(4);
        final TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final Building building = EventTargets.findBuildingTarget(event, context);
        if (building != null) {
            final GameUnit unit = EventTargets.findUnitTarget(event, context);

            final Bundle args = new Bundle(1);
            args.putInt("preferredView", 1);

            // This first step passes no arguments. It opens HabitatAndCanvasController with only
            // the habitat bar button.
            steps.add(builder.text(R.string.tutorial_recruitment_start_1)
                    .buttonText(-1).gravity(Gravity.BOTTOM).highlightClickable(true)
                    .highlight(new ViewToHighlightDefinition(building.getBaseName())).showArrow(true)
                    .controller(HabitatAndCanvasController.class).barButton(R.id.bar_habitat_button).build());

            final Bundle args2 = BuildingDetailsController.createArguments(building.primaryKey, true);

            // Switches the shared builder to the details controller and arguments, which the two
            // RecruitSection steps inherit.
            steps.add(builder.text(R.string.tutorial_recruitment_start_2)
                    .buttonText(-1).gravity(Gravity.TOP).highlight(new ViewToHighlightDefinition(BuildingUnitsSection.class, unit,
                    R.id.right_image_button))
                    .highlightClickable(true).showArrow(true).arguments(args2).controller(BuildingDetailsController.class)
                    .barButton(R.id.bar_habitat_button).build());

            // The main highlight is the unit's right_button_bottom with the extra value 2. The
            // second highlight is the RecruitSection entry keyed by the pair (unit, 1).
            steps.add(builder.text(R.string.tutorial_recruitment_start_3).buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(RecruitSection.class, unit, R.id.right_button_bottom, 2))
                    .highlightClickable(true).secondHighlight(new ViewToHighlightDefinition(RecruitSection.class,
                            Pair.create(unit, 1))).showArrow(true).build());

            // Only text, button, gravity and highlight change. Clickability, the arrow, the second
            // highlight, the controller and the arguments all stay from the third step.
            steps.add(builder.text(R.string.tutorial_recruitment_start_4).buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(RecruitSection.class, unit, R.id.center_button, 2)).build());
        }

        return steps;
    }

    /**
     * One non-skippable step with buttonText(-1) and emailValidation(true); it needs no event or
     * target.
     */
    public static Collection buildEmailValidSteps() {
        final List steps = new ArrayList(1);

        steps.add(new TutorialEntry.Builder()
                .text(R.string.tutorial_email_valid_1).skippable(false)
                .buttonText(-1).gravity(Gravity.TOP).emailValidation(true).build());

        return steps;
    }

    /**
     * One step in building details on the right image button of the event's knowledge item, which
     * waits for completion. The list is empty when there is no building target.
     */
    public static Collection buildResearchCompleteSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(1);
        final TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final Knowledge knowledge = EventTargets.findKnowledgeTarget(event, context);
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);
            TutorialEntry.Builder current = builder
                    .text(R.string.tutorial_research_complete_1)
                    .buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(KnowledgeItemHelper.class, knowledge,
                            R.id.right_image_button))
                    .highlightClickable(true)
                    .arguments(args)
                    .controller(BuildingDetailsController.class)
                    .showArrow(true)
                    .waitForCompletion(true);
            final TutorialEntry entry = current.build();
            steps.add(entry);
        }
        return steps;
    }

    /**
     * Builds the same entry as the research-complete step, with the halve text.
     */
    public static Collection buildResearchHalveSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(1);
        final TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final Knowledge knowledge = EventTargets.findKnowledgeTarget(event, context);
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);
            TutorialEntry.Builder current = builder
                    .text(R.string.tutorial_research_halve_1)
                    .buttonText(-1).gravity(Gravity.TOP)
                    .highlight(new ViewToHighlightDefinition(KnowledgeItemHelper.class, knowledge,
                            R.id.right_image_button))
                    .highlightClickable(true)
                    .arguments(args)
                    .controller(BuildingDetailsController.class)
                    .showArrow(true)
                    .waitForCompletion(true);
            final TutorialEntry entry = current.build();
            steps.add(entry);
        }
        return steps;
    }

    /**
     * Two steps: tap the building on the canvas, then tap the knowledge item's right image button
     * in the building details. The knowledge target is looked up only once a building was found.
     */
    public static Collection buildResearchStartSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(2);
        final TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final Building building = EventTargets.findBuildingTarget(event, context);
        if (building != null) {
            final Bundle args = new Bundle(1);
            args.putInt("preferredView", 1);

            steps.add(builder.text(R.string.tutorial_research_start_1)
                    .buttonText(-1).gravity(Gravity.BOTTOM).highlightClickable(true)
                    .highlight(new ViewToHighlightDefinition(building.getBaseName()))
                    .showArrow(true)
                    .controller(HabitatAndCanvasController.class)
                    .barButton(R.id.bar_habitat_button)
                    .build());

            final Bundle args2 = BuildingDetailsController.createArguments(building.primaryKey, true);

            final Knowledge knowledge = EventTargets.findKnowledgeTarget(event, context);
            steps.add(builder.text(R.string.tutorial_research_start_2)
                    .buttonText(-1).gravity(Gravity.TOP).highlight(new ViewToHighlightDefinition(KnowledgeItemHelper.class, knowledge,
                    R.id.right_image_button))
                    .highlightClickable(true).arguments(args2)
                    .controller(BuildingDetailsController.class)
                    .showArrow(true).build());
        }

        return steps;
    }

    /**
     * A reward pair. The first entry shows received_reward with the event's reward and an OK
     * button, and does not complete the step. The second points at the habitat bar button and
     * completes it. Neither can be skipped, and both use the same details arguments.
     */
    public static Collection buildCastleNameWithRewardSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(2);

        TutorialEntry.Builder current;
        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {

            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);

            // getReward is evaluated here with the player's game model, when the list is built,
            // not when the entry is shown.
            current = new TutorialEntry.Builder().text(R.string.received_reward)
                    .buttonText(R.string.ok).arguments(args).controller(BuildingDetailsController.class)
                    .barButton(R.id.bar_habitat_button)
                    .reward(event.getReward(context.getSession().player.gameModel, context)).completesStep(false).skippable(false);
            steps.add(current.build());

            // A new builder is used, so none of the reward settings leak into this step.
            current = new TutorialEntry.Builder().text(R.string.tutorial_castle_name_4)
                    .gravity(Gravity.TOP).buttonText(-1).highlight(new ViewToHighlightDefinition(
                    R.id.bar_habitat_button)).highlightClickable(true).showArrow(true)
                    .skippable(false).completesStep(true).arguments(args).controller(BuildingDetailsController.class);
            steps.add(current.build());
        }
        return steps;
    }

    /**
     * Has no target lookup and no null check, so it always returns two entries that share one
     * Bundle with preferredView 2.
     */
    public static List buildWarehouseCompleteWithRewardSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(2);

        Bundle args;
        args = new Bundle(1);
        args.putInt("preferredView", 2);

        steps.add(new TutorialEntry.Builder().text(R.string.received_reward).buttonText(R.string.ok)
                .arguments(args).controller(HabitatAndCanvasController.class)
                .barButton(R.id.bar_habitat_button)
                .reward(event.getReward(context.getSession().player.gameModel, context)).skippable(false).completesStep(false).build());

        // The follow-up highlights button_left on the same canvas view and is the entry that
        // completes the step.
        steps.add(new TutorialEntry.Builder().text(R.string.tutorial_warehouse_complete_2)
                .gravity(Gravity.TOP).buttonText(-1).arguments(args)
                .controller(HabitatAndCanvasController.class).barButton(R.id.bar_habitat_button)
                .highlight(new ViewToHighlightDefinition(R.id.button_left))
                .highlightClickable(true).showArrow(true).skippable(false).completesStep(true).build());

        return steps;
    }

    /**
     * Finds the player's building-upgrade entry whose typeId equals the target's primaryKey + 1.
     * It then highlights that entry's right image button in BuildingUpgradeCellSection and waits
     * for completion. The list is empty when there is no target.
     */
    public static List buildWarehouseCompleteSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(1);
        final TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            BuildingQueueEntry buildingQueueEntry = null;
            // The loop does not stop at a match, so when several entries qualify the last one is
            // kept. For example, primaryKey 40 matches entries with typeId 41.
            for (BuildingQueueEntry buildingQueueEntry1 : context.getSession().player.getHabitat().getBuildingUpgrades()) {
                if (buildingQueueEntry1.getTypeId() == habitat.primaryKey + 1) {
                    buildingQueueEntry = buildingQueueEntry1;
                }
            }
            // When no queued upgrade matches, the player is asked to refresh and a new
            // BuildingQueueEntry becomes the highlight key, so the step is still added.
            if (buildingQueueEntry == null) {
                context.getSession().player.refresh();
                buildingQueueEntry = new BuildingQueueEntry();
            }
            Bundle args = new Bundle(1);
            args.putInt("preferredView", 2);
            // These settings go onto the builder before the text chain and rely on the builder
            // changing in place.
            builder.arguments(args).controller(HabitatAndCanvasController.class).barButton(R.id.bar_habitat_button);

            steps.add(builder.text(R.string.tutorial_warehouse_complete_1)
                    .buttonText(-1).gravity(Gravity.BOTTOM).showArrow(true)
                    .highlight(new ViewToHighlightDefinition(BuildingUpgradeCellSection.class, buildingQueueEntry,
                            R.id.right_image_button))
                    .highlightClickable(true)
                    .waitForCompletion(true)
                    .build());
        }
        return steps;
    }

    /**
     * Uses the same queue lookup and fallback as warehouse complete, with the halve text and an
     * arrow.
     */
    public static List buildWarehouseHalveSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(1);
        final TutorialEntry.Builder builder = new TutorialEntry.Builder();

        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            BuildingQueueEntry buildingQueueEntry = null;
            for (BuildingQueueEntry buildingQueueEntry1 : context.getSession().player.getHabitat().getBuildingUpgrades()) {
                if (buildingQueueEntry1.getTypeId() == habitat.primaryKey + 1) {
                    buildingQueueEntry = buildingQueueEntry1;
                }
            }
            if (buildingQueueEntry == null) {
                context.getSession().player.refresh();
                buildingQueueEntry = new BuildingQueueEntry();
            }

            final Bundle args = new Bundle(1);
            args.putInt("preferredView", 2);
            builder.controller(HabitatAndCanvasController.class).arguments(args).barButton(R.id.bar_habitat_button);

            steps.add(builder.text(R.string.tutorial_warehouse_halve_1)
                    .gravity(Gravity.BOTTOM).showArrow(true).arguments(args)
                    .highlight(new ViewToHighlightDefinition(BuildingUpgradeCellSection.class, buildingQueueEntry,
                            R.id.right_image_button))
                    .highlightClickable(true).buttonText(-1).waitForCompletion(true).build());
        }
        return steps;
    }

    /**
     * Two steps, with no null check on the building. The first points at button_left with
     * preferredView 1. The second points at the building's right image button in
     * BuildingListSection with preferredView 2.
     */
    public static List buildWarehouseStartSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(2);
        final TutorialEntry.Builder builder = new TutorialEntry.Builder();

        Bundle args;

        args = new Bundle(1);
        args.putInt("preferredView", 1);

        steps.add(builder.text(R.string.tutorial_warehouse_start_1)
                .gravity(Gravity.BOTTOM).highlight(new ViewToHighlightDefinition(R.id.button_left))
                .showArrow(true).highlightClickable(true).arguments(args).controller(HabitatAndCanvasController.class)
                .barButton(R.id.bar_habitat_button)
                .buttonText(-1).build());

        final Building building = EventTargets.findBuildingTarget(event, context);
        // A new Bundle keeps the first entry's arguments at preferredView 1, even if that entry
        // holds a reference to its Bundle.
        args = new Bundle(1);
        args.putInt("preferredView", 2);
        // The controller, bar button, buttonText(-1) and clickable highlight carry over from the
        // first step through the shared builder.
        steps.add(builder.text(R.string.tutorial_warehouse_start_2)
                .gravity(Gravity.TOP).showArrow(true)
                .arguments(args).highlight(new ViewToHighlightDefinition(
                        BuildingListSection.class, building, R.id.right_image_button))
                .highlightClickable(true).build());

        return steps;
    }

    /**
     * A reward pair for halving a mission. After the reward, the second entry highlights the
     * habitat bar button and completes the step; neither can be skipped.
     */
    public static List buildMissionHalveWithRewardSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(2);

        TutorialEntry.Builder current;
        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);

            current = new TutorialEntry.Builder().text(R.string.received_reward)
                    .buttonText(R.string.ok).arguments(args).controller(BuildingDetailsController.class)
                    .barButton(R.id.bar_habitat_button)
                    .reward(event.getReward(context.getSession().player.gameModel, context)).skippable(false).completesStep(false);
            steps.add(current.build());

            current = new TutorialEntry.Builder().text(R.string.tutorial_mission_halve_2).gravity(Gravity.TOP).buttonText(-1).arguments(args)
                    .controller(BuildingDetailsController.class).barButton(R.id.bar_habitat_button)
                    .highlight(new ViewToHighlightDefinition(R.id.bar_habitat_button))
                    .highlightClickable(true).showArrow(true).skippable(false).completesStep(true);
            steps.add(current.build());
        }
        return steps;
    }

    /**
     * A reward entry and then a Finish-button entry that completes the step. Neither can be
     * skipped, and neither sets a controller or bar button.
     */
    public static Collection buildEndWithRewardSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(2);

        steps.add(new TutorialEntry.Builder().text(R.string.received_reward).buttonText(R.string.ok)
                .reward(event.getReward(context.getSession().player.gameModel, context))
                .completesStep(false).skippable(false).build());

        steps.add(new TutorialEntry.Builder().text(R.string.tutorial_end_2)
                .gravity(Gravity.BOTTOM).buttonText(R.string.finish)
                .completesStep(true).skippable(false).build());

        return steps;
    }

    /**
     * A reward pair on the map bar button. The follow-up highlights that same bar button and
     * completes the step.
     */
    public static List buildAttackStartWithRewardSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(2);

        steps.add(new TutorialEntry.Builder().text(R.string.received_reward)
                .buttonText(R.string.ok).barButton(R.id.bar_map_button)
                .reward(event.getReward(context.getSession().player.gameModel, context))
                .completesStep(false).skippable(false).build());

        steps.add(new TutorialEntry.Builder().text(R.string.tutorial_attack_start_8)
                .gravity(Gravity.TOP).buttonText(-1).barButton(R.id.bar_map_button)
                .highlight(new ViewToHighlightDefinition(R.id.bar_map_button))
                .highlightClickable(true).completesStep(true).skippable(false).showArrow(true).build());

        return steps;
    }


    /**
     * A reward pair for a finished production facility, both in building details. The follow-up
     * highlights the habitat bar button.
     */
    public static Collection buildProductionFacilityCompleteWithRewardSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(2);

        TutorialEntry.Builder current;
        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);

            current = new TutorialEntry.Builder().text(R.string.received_reward)
                    .buttonText(R.string.ok).barButton(R.id.bar_habitat_button)
                    .arguments(args).controller(BuildingDetailsController.class)
                    .reward(event.getReward(context.getSession().player.gameModel, context))
                    .skippable(false).completesStep(false);
            steps.add(current.build());

            current = new TutorialEntry.Builder().text(R.string.tutorial_production_facility_complete_2)
                    .gravity(Gravity.TOP).buttonText(-1)
                    .barButton(R.id.bar_habitat_button)
                    .arguments(args).controller(BuildingDetailsController.class)
                    .highlight(new ViewToHighlightDefinition(R.id.bar_habitat_button))
                    .highlightClickable(true).showArrow(true)
                    .skippable(false).completesStep(true);

            steps.add(current.build());
        }
        return steps;
    }


    /**
     * A reward pair for finished recruitment.
     */
    public static Collection buildRecruitmentCompleteWithRewardSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(2);

        TutorialEntry.Builder current;
        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);

            current = new TutorialEntry.Builder().text(R.string.received_reward)
                    .buttonText(R.string.ok).arguments(args).controller(BuildingDetailsController.class)
                    .barButton(R.id.bar_habitat_button)
                    .reward(event.getReward(context.getSession().player.gameModel, context))
                    .completesStep(false).skippable(false);
            steps.add(current.build());

            // The entry opens the habitat bar and details controller but highlights the map bar
            // button.
            current = new TutorialEntry.Builder().text(R.string.tutorial_recruitment_complete_2)
                    .gravity(Gravity.TOP).buttonText(-1)
                    .arguments(args).controller(BuildingDetailsController.class)
                    .barButton(R.id.bar_habitat_button)
                    .highlight(new ViewToHighlightDefinition(R.id.bar_map_button))
                    .highlightClickable(true).showArrow(true).completesStep(true).skippable(false);
            steps.add(current.build());
        }

        return steps;
    }

    /**
     * A reward pair for finished research. The follow-up highlights the habitat bar button and
     * completes the step.
     */
    public static Collection buildResearchCompleteWithRewardSteps(final TimedTrackableEvent event, final BkActivity context) {
        final List steps = new ArrayList(2);

        TutorialEntry.Builder current;
        final HabitatEntity habitat = EventTargets.findBuildingTarget(event, context);
        if (habitat != null) {
            final Bundle args = BuildingDetailsController.createArguments(habitat.primaryKey, true);

            current = new TutorialEntry.Builder().text(R.string.received_reward)
                    .buttonText(R.string.ok).arguments(args).controller(BuildingDetailsController.class)
                    .barButton(R.id.bar_habitat_button)
                    .reward(event.getReward(context.getSession().player.gameModel, context)).completesStep(false).skippable(false);
            steps.add(current.build());

            current = new TutorialEntry.Builder().text(R.string.tutorial_research_complete_2).gravity(Gravity.TOP).buttonText(-1)
                    .arguments(args)
                    .controller(BuildingDetailsController.class)
                    .barButton(R.id.bar_habitat_button)
                    .highlight(new ViewToHighlightDefinition(R.id.bar_habitat_button))
                    .highlightClickable(true).showArrow(true).completesStep(true).skippable(false);
            steps.add(current.build());
        }
        return steps;
    }


}
