/*
 * Builds the rows for a single report screen from a Report and the session's game model, choosing
 * rows by the report's type. A caller first supplies either a report list with an index or a
 * single target report, then calls buildRows. buildRows replaces items from scratch with a
 * navigation header, source and target habitat rows, and a type-specific body. The private add
 * helpers each append to the shared items list, looking up buildings, units, resources, missions,
 * knowledge and artifacts by id in the game model. getViewType maps each row type number to the
 * cell factory that draws it.
 */
package report;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.BkServerReportBattlePartyArray;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.game.BuildingList;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerReportBattleParty;
import com.dorrefen.bk.ui.general.debug.DebugLaboratoryController;

import app.pelnefen.JalraLia;
import app.artifacts.ArtifactEffect;
import app.modifier.Building;
import app.modifier.Trade;
import app.section.cell.SectionCellFactory;
import app.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Iterator;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class ReportDetailSection extends BaseSection {

    /**
     * Set for a single-report view; when present, buildRows uses it instead of the list entry and
     * treats the build as a detail view.
     */
    private Report targetReport;

    /**
     * Raw list whose elements are cast to Report; when non-null it enables the position header and
     * the rows added by addActionRows.
     */
    private ArrayList reportList;

    /**
     * Position in reportList of the report to show; it must lie within the list's bounds, since
     * ArrayList.get throws IndexOutOfBoundsException otherwise.
     */
    private int reportIndex;

    /**
     * Adds a heading and then one non-selectable row of type 22 per building. Only the keys of the
     * SparseIntArray are read, as building ids; its values are ignored. The looked-up buildings
     * are first collected into a BuildingList sized to the number of ids, then iterated in that
     * order.
     */
    private void addBuildingSection(BkContext context, SparseIntArray buildings, String sectionTitle) {
        items.add(SectionItem.SectionItems.infoText(sectionTitle));

        BuildingList buildings2 = new BuildingList(buildings.size());
        for (int i = 0; i < buildings.size(); i++) {
            buildings2.add((Building) context.session.gameModel.buildingList.findById(buildings.keyAt(i)));
        }
        for (Iterator<Building> iterator = buildings2.iterator(); iterator.hasNext(); ) {
            Building building = iterator.next();
            items.add(newObjectItem(22, building)
                    .setSelectable(false)
                    .build());
        }
    }

    /**
     * Chooses between two outcomes. When the reported resource amount has reached the total and a
     * valid conqueror is present, a conqueror row of type 27 is shown. Otherwise, if the total is
     * positive, a progress row of type 26 carries the amount and the total. For example, 300 of
     * 1000 gives a progress row, 1000 of 1000 with a valid conqueror gives the conqueror row, and
     * a total of 0 without a valid conqueror adds nothing.
     */
    private void addConquestSection(BkContext context, Report report) {
        int resourceQueryamount = report.getResourceAmount();
        int totalResourceAmount = report.getTotalResourceAmount();
        JalraLia.Conqueror conqueror = report.getConqueror();

        if (resourceQueryamount >= totalResourceAmount && conqueror != null && conqueror.isValid()) {
            items.add(SectionItem.SectionItems.infoText(context.getString(R.string.conqueror)));

            items.add(newObjectItem(27, conqueror)
                    .build());

        } else if (totalResourceAmount > 0) {
            items.add(SectionItem.SectionItems.infoText(context.getString(R.string.resource_overview)));
            items.add(newObjectItem(26, new ReportDetailSectionBinder.ProgressValue(resourceQueryamount, totalResourceAmount))
                    .setSelectable(false)
                    .build());
        }
    }

    /**
     * Adds the action button of type 4, plus a second one of type 8 for shareable reports, each
     * after a spacer. Both are skipped when no report list is set, so a single target report shows
     * no action buttons.
     */
    private void addActionRows(Report report) {
        if (this.reportList != null) {
            items.add(SectionItem.SectionItems.spacer());
            items.add(newObjectItem(4, report)
                    .build());

            if (report.isShareable()) {
                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(8, report)
                        .build());
            }
        }
    }

    /**
     * Appends one non-selectable row of type 6 whose payload pairs the resource with its amount.
     */
    private void addResource(Trade gameResource, int amount) {
        items.add(newObjectItem(6, Pair.create(gameResource, amount))
                .setSelectable(false)
                .build());
    }

    private void addTitledResource(Trade gameResource, int amount, String sectionTitle) {
        items.add(SectionItem.SectionItems.infoText(sectionTitle));
        addResource(gameResource, amount);
    }

    /**
     * Skips null or empty maps, so no heading appears without rows. Keys are resource ids looked
     * up in the game model, and values are the amounts shown.
     */
    private void addResourceSection(BkContext context, SparseIntArray gameResourceIds, String sectionTitle) {
        if (gameResourceIds != null && gameResourceIds.size() > 0) {
            items.add(SectionItem.SectionItems.infoText(sectionTitle));
            for (int i = 0; i < gameResourceIds.size(); i++) {
                int resourceId = gameResourceIds.keyAt(i);
                int resourceAmount = gameResourceIds.valueAt(i);
                Trade gameResource = (Trade) context.session.gameModel.gameResourceList.findById(resourceId);
                addResource(gameResource, resourceAmount);
            }
        }
    }

    /**
     * Shared by failed and captured spy reports: a summary row of type 20, then the action rows,
     * then the cost under a cost heading, shown as the resource with id 5.
     */
    private void addCostSection(BkContext context, Report report) {
        items.add(newObjectItem(20, report)
                .build());
        addActionRows(report);
        addTitledResource((Trade) context.session.gameModel.gameResourceList.findById(5), report.getCost(), context.getString(R.string.cost));
    }

    /**
     * Runs only when both the unit and resource maps are non-empty. The first total sums all
     * resource amounts; the second sums capacity times count for each unit found in the game
     * model, skipping ids that are not found. For example, resources 100 and 50 with units of
     * capacity 10 x5 and 20 x3 give the pair (150, 110) on a row of type 24.
     */
    private void addCapacitySection(BkContext context, SparseIntArray unitLevelIds, SparseIntArray gameResourceIds) {
        if (unitLevelIds != null && unitLevelIds.size() > 0 && gameResourceIds != null && gameResourceIds.size() > 0) {

            int resourceTotal = 0;
            for (int i = 0; i < gameResourceIds.size(); i++) {
                int resourceAmount = gameResourceIds.valueAt(i);
                resourceTotal += resourceAmount;
            }

            int unitTotal = 0;
            for (int i = 0; i < unitLevelIds.size(); i++) {
                int unitLevelId = unitLevelIds.keyAt(i);
                int unitAmount = unitLevelIds.valueAt(i);
                GameUnit unit = (GameUnit) context.session.gameModel.unitList.findById(unitLevelId);
                if (unit != null) {
                    unitTotal += unit.capacity * unitAmount;
                }
            }

            items.add(newObjectItem(24, Pair.create(resourceTotal, unitTotal))
                    .setSelectable(false)
                    .build());
        }
    }

    /**
     * Adds a heading and one row of type 5 per unit, whose payload pairs the game unit with its
     * count; get on the key returns the same value as valueAt(i). isSelectable lets spy reports
     * list units that cannot be tapped.
     */
    private void addUnitSection(BkContext context, SparseIntArray unitLevelIds, String sectionTitle, boolean isSelectable) {
        if (unitLevelIds != null && unitLevelIds.size() > 0) {
            items.add(SectionItem.SectionItems.infoText(sectionTitle));
            for (int i = 0; i < unitLevelIds.size(); i++) {
                int unitLevelId = unitLevelIds.keyAt(i);
                GameUnit unit = (GameUnit) context.session.gameModel.unitList.findById(unitLevelId);
                items.add(newObjectItem(5, Pair.create(unit, unitLevelIds.get(unitLevelId)))
                        .setSelectable(isSelectable)
                        .build());
            }
        }
    }

    /**
     * Adds a units row of type 11 and a losses row of type 12 only when the party has entries for
     * each, with the heading added once before whichever row comes first. Both rows are selectable
     * only when partyArray is non-empty. party must be non-null, and so must partyArray whenever a
     * row is added, since their fields and size are read directly.
     */
    public void addBattlePartySection(Report report, String title, BkServerReportBattleParty party, BkServerReportBattlePartyArray partyArray) {
        boolean hasUnits = party.units != null && party.units.size() > 0;
        if (hasUnits) {
            items.add(SectionItem.SectionItems.infoText(title));
            items.add(newObjectItem(11, new BattleSectionParams(report, title, party, partyArray))
                    .setSelectable(partyArray.size() > 0)
                    .build());
        }
        if (party.losses != null && party.losses.size() > 0) {
            if (!hasUnits) {
                items.add(SectionItem.SectionItems.infoText(title));
            }
            items.add(newObjectItem(12, new BattleSectionParams(report, title, party, partyArray))
                    .setSelectable(partyArray.size() > 0)
                    .build());
        }
    }

    /**
     * Row types with no case here, such as 19, return null.
     */
    @Override public SectionCellFactory getViewType(int type) {

        switch (type) {
            case 0: {
                return SectionCellFactory.navigationFactory;
            }
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            // Everything except navigation, button and caption rows is created by the spacer
            // factory.
            case 29: {
                return SectionCellFactory.spacerFactory;
            }
            case 4:
            case 8: {
                return SectionCellFactory.buttonFactory;
            }
            case 11:
            case 12: {
                return SectionCellFactory.captionFactory;
            }
        }

        return null;
    }

    /**
     * Both sources may be set: the list's report is read first and then replaced by targetReport,
     * and each adds its own header row of type 0. The header payload pairs index and count, e.g.
     * (2, 5) for the third of five reports, or (0, 1) for a target report.
     */
    public void buildRows(BkContext context) {
        items = new ArrayList<SectionItem>();

        Report report = null;

        if (this.reportList != null) {
            report = (Report) this.reportList.get(this.reportIndex);
            items.add(newObjectItem(0, Pair.create(this.reportIndex, this.reportList.size()))
                    .setSelectable(false)
                    .build());
        }

        // Marks a target-report build, so the conquest share rows are left out.
        boolean isDetail = false;

        if (this.targetReport != null) {
            report = this.targetReport;
            items.add(newObjectItem(0, Pair.create(0, 1))
                    .setSelectable(false)
                    .build());
            isDetail = true;
        }

        // The source habitat row is type 28 and the target habitat row is type 29, each after a
        // spacer and a heading; both are added for every report type.
        if (report != null) {

            items.add(SectionItem.SectionItems.spacer());
            items.add(SectionItem.SectionItems.infoText(context.getString(R.string.source_habitat)));
            items.add(newObjectItem(28, report)
                    .build());

            items.add(SectionItem.SectionItems.spacer());
            items.add(SectionItem.SectionItems.infoText(context.getString(R.string.target_habitat)));
            items.add(newObjectItem(29, report)
                    .build());
        }

        if (report != null) {

            // Report types without a case here get only the header and habitat rows.
            switch (report.getType()) {

                case ATTACK_WARNING: {
                    items.add(newObjectItem(13, report)
                            .build());
                    addActionRows(report);
                    break;
                }

                case TRANSIT_FINISHED: {
                    items.add(newObjectItem(2, report)
                            .build());
                    addActionRows(report);
                    addUnitSection(context, report.getUnits(), context.getString(R.string.units), true);
                    addResourceSection(context, report.getResources(), context.getString(R.string.resources));
                    // The capacity comparison appears only when debug laboratory setting 2 is
                    // enabled.
                    if (DebugLaboratoryController.isEnabled(context, 2)) {
                        addCapacitySection(context, report.getUnits(), report.getResources());
                    }
                    break;
                }

                case MISSION_FINISHED: {
                    Mission mission = (Mission) context.session.gameModel.missionList.findById(report.getMissionId());
                    items.add(newObjectItem(3, mission)
                            .build());
                    addActionRows(report);


                    addUnitSection(context, report.getReturnedUnits(), context.getString(R.string.returned_units), true);
                    addResourceSection(context, report.getCarriedResources(), context.getString(R.string.carried_resources));

                    // An artifact row, with its text heading, is added only for a non-zero
                    // artifact id.
                    if (report.getArtifactId() != 0) {
                        ArtifactEffect effect = (ArtifactEffect) context.session.gameModel.artifactList.findById(report.getArtifactId());
                        items.add(SectionItem.SectionItems.text(context.getString(R.string.produced_artifact_section_title)));
                        items.add(newObjectItem(7, effect)
                                .build());
                    }
                    break;
                }

                case KNOWLEDGE_RESEARCHED: {
                    Knowledge knowledge = (Knowledge) context.session.gameModel.knowledgeList.findById(report.getKnowledgeId());
                    items.add(newObjectItem(9, knowledge)
                            .build());
                    addActionRows(report);
                    break;
                }

                case SPY_FINISHED: {
                    // A failed spy gets the same cost layout as a captured spy. Only a successful
                    // one lists the spied units (not selectable), resources and, when present,
                    // buildings.
                    if (!report.isSuccessful()) {
                        addCostSection(context, report);
                    } else {
                        items.add(newObjectItem(21, report)
                                .build());
                        addActionRows(report);
                        addTitledResource((Trade) context.session.gameModel.gameResourceList.findById(5), report.getCost(), context.getString(R.string.cost));
                        addUnitSection(context, report.getUnits(), context.getString(R.string.spied_units), false);
                        addResourceSection(context, report.getResources(), context.getString(R.string.spied_resources));
                        if (report.getBuildings() != null && report.getBuildings().size() > 0) {
                            addBuildingSection(context, report.getBuildings(), context.getString(R.string.spied_buildings));
                        }
                    }
                    break;
                }

                case SPY_CAPTURED:
                    addCostSection(context, report);
                    break;

                case CONQUEST: {
                    items.add(newObjectItem(15, report)
                            .build());
                    addActionRows(report);

                    // Share rows need a non-detail build and a player who owns the report's
                    // habitat, as checked by canShareReport.
                    if (!isDetail && canShareReport(context, report)) {
                        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.share_with_friends)));
                        items.add(newObjectItem(16, report)
                                .build());
                        items.add(newObjectItem(17, report)
                                .build());
                    }
                    break;
                }

                case CONQUEST_FAILED:
                    items.add(newObjectItem(18, report)
                            .build());
                    addActionRows(report);
                    addConquestSection(context, report);
                    break;

                case LOST_CASTLE: {
                    items.add(newObjectItem(25, report)
                            .build());
                    addActionRows(report);
                    break;
                }

                case LOST_FOREIGN_DEFENDER: {
                    items.add(newObjectItem(14, report)
                            .build());
                    addActionRows(report);
                    if (report.getUnits() != null && report.getUnits().size() > 0) {
                        addUnitSection(context, report.getUnits(), context.getString(R.string.deserted_units), true);
                    }
                    break;
                }

                case DELIVERED_RESOURCES: {
                    items.add(newObjectItem(23, report)
                            .build());
                    addActionRows(report);
                    addUnitSection(context, report.getUnits(), context.getString(R.string.units), true);
                    addResourceSection(context, report.getResources(), context.getString(R.string.resources));
                    break;
                }

                // Uses the same row type 23 as delivered resources, but lists units only.
                case DELIVERED_DEFENSE: {
                    items.add(newObjectItem(23, report)
                            .build());
                    addActionRows(report);
                    addUnitSection(context, report.getUnits(), context.getString(R.string.units), true);
                    break;
                }

                case BATTLE_ROUND_FINISHED: {


                    items.add(newObjectItem(10, report)
                            .build());
                    addActionRows(report);

                    // The own party is shown in the attacker and external defense cases; the
                    // habitat case builds its parties from the report's party arrays instead.
                    BkServerReportBattleParty attacker = report.getOwnParty();
                    BattleType battleType = report.getBattleType();

                    if (battleType == BattleType.ATTACKER) {
                        addBattlePartySection(report, context.getString(R.string.your_attacking_units), attacker, report.getAttackerParties());
                        addBattlePartySection(report, context.getString(R.string.all_defending_units), report.getDefenderParties().getCombined(), report.getDefenderParties());
                    } else if (battleType == BattleType.HABITAT) {
                        // The source party is keyed by the report habitat's id; when there is no
                        // habitat, the array is left empty.
                        BkServerReportBattlePartyArray attackers = new BkServerReportBattlePartyArray();
                        PublicHabitat h2 = report.getHabitat();
                        if (h2 != null) {
                            int playerId = h2.getId();
                            attackers.put(playerId, report.getSourceParty());
                        }

                        addBattlePartySection(report, context.getString(R.string.all_attacking_units), attackers.getCombined(), report.getAllParties().ofTypes(BattleType.ATTACKER));

                        // Habitat defender parties and all parties are merged into one array, then
                        // filtered to the habitat and external defense types. That filtered array
                        // supplies both the combined party shown and the selectability check.
                        BkServerReportBattlePartyArray defenders = new BkServerReportBattlePartyArray();
                        ArrayUtils.putAll(report.getHabitatDefenderParties(), defenders);
                        ArrayUtils.putAll(report.getAllParties(), defenders);
                        BkServerReportBattlePartyArray habitatDefenders = defenders.ofTypes(BattleType.HABITAT, BattleType.EXTERNAL_DEFENSE);
                        addBattlePartySection(report, context.getString(R.string.all_defending_units), habitatDefenders.getCombined(), habitatDefenders);
                    } else if (battleType == BattleType.EXTERNAL_DEFENSE) {
                        // Own parties and defender parties are merged the same way, but the
                        // section shows only the own party, with the filtered array deciding
                        // selectability.
                        BkServerReportBattlePartyArray defenders = new BkServerReportBattlePartyArray();
                        ArrayUtils.putAll(report.getOwnParties(), defenders);
                        ArrayUtils.putAll(report.getDefenderParties(), defenders);

                        addBattlePartySection(report, context.getString(R.string.your_defending_units), attacker, defenders.ofTypes(BattleType.HABITAT, BattleType.EXTERNAL_DEFENSE));
                    }

                    // Battle types other than the three above add only the summary and action
                    // rows.
                    break;
                }

            }

        }
    }

    /**
     * True when the player's own habitats include the report's habitat.
     */
    public boolean canShareReport(BkContext bkContext, Report report) {
        return bkContext.session.player.getHabitats().containsHabitat(report.getHabitat());
    }

    /**
     * Switches the next buildRows call to the detail view; the rows do not change until then.
     */
    public void setTargetReport(Report targetReport) {
        this.targetReport = targetReport;
    }

    /**
     * Takes effect only on the next buildRows call, since rows are rebuilt only there.
     */
    public void setReportList(ArrayList reportList, int reportIndex) {
        this.reportList = reportList;
        this.reportIndex = reportIndex;
    }

    /**
     * Immutable bundle used as the payload of the units (11) and losses (12) rows. It keeps
     * together the report, the heading, the party shown and the party array that decides
     * selectability.
     */
    public static class BattleSectionParams {

        public final Report report;
        public final String title;
        public final BkServerReportBattleParty party;
        public final BkServerReportBattlePartyArray partyArray;

        public BattleSectionParams(Report report, String title, BkServerReportBattleParty party, BkServerReportBattlePartyArray partyArray) {
            this.report = report;
            this.title = title;
            this.party = party;
            this.partyArray = partyArray;
        }

    }

}
