/*
 * Lists moving or stationed troops of one TroopType, and defines for each TroopType how units are
 * collected, counted, titled and recalled. loadSections needs setUnitCounts and setTroopType
 * called first. It emits a title line, one type 2 item per unit type holding a Pair of GameUnit
 * and amount, an optional next-battle line and a spacer. It emits nothing when the counts are
 * empty. The enum constants each implement the same abstract methods, so callers choose behaviour
 * by the constant they hold. fromPlayer chooses between the two defending kinds by whether the
 * habitat belongs to the player.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatUnitsList;
import com.dorrefen.engine.net.NetworkException;

import app.ui.section.SectionCellView;
import app.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Set;

import sectionlist.SectionDataSource;
import sectionlist.SectionItem.ObjectItems;
import sectionlist.SectionItem.SectionItems;

public class UnitStationedDataSource extends SectionDataSource {

  /**
   * Unit type id to amount; set through setUnitCounts and read on each loadSections call.
   */
  protected SparseIntArray unitCounts;
  protected TroopType troopType;

  public void loadSections(final BkContext context) {
    items = new ArrayList<>();

    // Empty counts leave the list empty, with no title or spacer.
    if (unitCounts.size() > 0) {
      final BkSession session = context.session;
      items.add(SectionItems.infoText(context.getString(troopType.getTitle())));
      for (int i = 0; i < unitCounts.size(); ++i) {
        final int key = unitCounts.keyAt(i);
        final int value = unitCounts.valueAt(i);

        final GameUnit unit = (GameUnit) context.session.gameModel.unitList.findById(key);
        items.add(ObjectItems.ofObject(SectionCellView.class, Pair.create(unit, value)).setType(2).build());
      }

      // if we are looking at attacking troops we will display the point of impact
      if (TroopType.ATTACKING_TROOPS.equals(troopType) && session.getHabitat().getNextBattle() != null) {
        items.add(SectionItems.infoText(context.getString(
            R.string.next_battle_xs, session.getHabitat().getNextBattle().format(context))));
      }
      items.add(SectionItems.spacer());
    }
  }

  public void setTroopType(final TroopType troopType) {
    this.troopType = troopType;
  }

  public void setUnitCounts(final SparseIntArray unitCounts) {
    this.unitCounts = unitCounts;
  }

  public enum TroopType {
    /**
     * The troops that are attacking the current habitat.
     */
    ATTACKING_TROOPS {
      @Override
      public boolean isRecallable(final boolean hasCastle, final int targetHabitatId,
                                  final HabitatList userHabitats, final Habitat currentHabitat) {
        // Never recallable, and its recall does nothing.
        return false;
      }

      @Override
      public void recall(final BkSession session, final int sourceHabitatId,
                         final int unitType, final Set units) {
      }

      @Override
      public HabitatUnitsList collectUnits(final HabitatList userHabitats, final int habitatId) {
        // Merges, across all user habitats, the incoming units that filterAttacking selects for
        // habitatId, with the flag false here where unitsAt passes true.
        final HabitatUnitsList attackingUnits = new HabitatUnitsList();
        final Habitat[] habitats = userHabitats.getHabitats();
        for (final Habitat habitat : habitats) {
          attackingUnits.addAll(habitat.getIncomingUnits().filterAttacking(habitatId, false));
        }
        return attackingUnits;
      }

      @Override
      public HabitatUnitsList unitsAt(final Habitat currentHabitat, final int unitType) {
        return currentHabitat.getIncomingUnits().filterAttacking(unitType, true);
      }

      @Override
      public int getRecallLabel() {
        return R.string.recall_troops;
      }

      @Override
      public int getTitle() {
        return R.string.offending_troops;
      }

      @Override
      public SparseIntArray countUnits(final HabitatList userHabitats,
                                       final Habitat currentHabitat, final int habitatId) {
        // Returns null rather than an empty array, so a caller must check the result before
        // reading counts for this type.
        return null;
      }
    },
    /**
     * The troops that are defending the current habitat.
     */
    DEFENDING_TROOPS {
      @Override
      public boolean isRecallable(final boolean hasCastle, final int targetHabitatId,
                                  final HabitatList userHabitats, final Habitat currentHabitat) {
        final HabitatUnitsList units = userHabitats.collectUnits(targetHabitatId);
        // Needs a castle and at least one collected unit. A single entry makes it recallable only
        // if its battle type is not HABITAT; for example, one HABITAT entry gives false and any
        // two entries give true.
        return hasCastle && units.size() > 0 && (units.size() != 1 || !units.get(0).getBattleType()
            .equals(BattleType.HABITAT));
      }

      @Override
      public void recall(final BkSession session, final int sourceHabitatId,
                         final int unitType, final Set units) throws NetworkException {
        // Passes the unitType argument and the set directly to returnUnits; sourceHabitatId is not
        // used.
        session.returnUnits(unitType, units);
      }

      @Override
      public HabitatUnitsList collectUnits(final HabitatList userHabitats, final int habitatId) {
        // Always an empty list for this type.
        return new HabitatUnitsList(0);
      }

      @Override
      public HabitatUnitsList unitsAt(final Habitat currentHabitat, final int unitType) {
        return currentHabitat.getIncomingUnits().filterDefending(unitType, true);
      }

      @Override
      public int getRecallLabel() {
        return R.string.title_button_send_back;
      }

      @Override
      public int getTitle() {
        return R.string.defending_troops;
      }

      @Override
      public SparseIntArray countUnits(final HabitatList userHabitats,
                                       final Habitat currentHabitat, final int unitType) {
        // Collects the units for the given id across the user habitats and counts them for that
        // same id.
        return userHabitats.collectUnits(unitType).getUnitCountsFor(unitType);
      }
    },
    /**
     * The troops from the current habitat that are attacking someone else.
     */
    OUTBOUND_ATTACKING_TROOPS {
      @Override
      public boolean isRecallable(final boolean hasCastle, final int targetHabitatId,
                                  final HabitatList userHabitats, final Habitat currentHabitat) {
        final HabitatUnitsList habitatUnitsList = currentHabitat.getOutgoingUnits();
        final HabitatUnitsList enemyAttackingUnits = userHabitats.collectUnitsStationed(
            targetHabitatId);

        // && binds tighter than ||, so any stationed units found for the target make this true
        // even without a castle; for example, hasCastle false with two such entries gives true.
        return hasCastle && habitatUnitsList.filterAttacking(targetHabitatId, true).size() > 0 || enemyAttackingUnits
            .size() > 0;
      }

      @Override
      public void recall(final BkSession session, final int sourceHabitatId,
                         final int unitType, final Set units) throws NetworkException {
        // When the id is not one of the player's habitats, units are recalled from that habitat;
        // otherwise the attacking units are recalled through sourceHabitatId.
        if (!session.player.getHabitatList().containsId(unitType)) {
          session.recallUnitsFromHabitat(unitType, units);
        }
        else {
          session.recallAttackingUnits(sourceHabitatId, units);
        }
      }

      @Override
      public HabitatUnitsList collectUnits(final HabitatList userHabitats, final int habitatId) {
        return userHabitats.collectUnitsStationed(habitatId);
      }

      @Override
      public HabitatUnitsList unitsAt(final Habitat currentHabitat, final int unitType) {
        return currentHabitat.getOutgoingUnits().filterAttacking(unitType, true);
      }

      @Override
      public int getRecallLabel() {
        return R.string.recall_troops;
      }

      @Override
      public int getTitle() {
        return R.string.outbound_attacking_troops;
      }

      @Override
      public SparseIntArray countUnits(final HabitatList userHabitats,
                                       final Habitat currentHabitat, final int unitType) {
        // The same test chooses the source of the counts: for an own habitat, the current
        // habitat's outgoing attackers for that id; otherwise the stationed units collected across
        // all user habitats.
        final boolean attackingPlayerSelf = userHabitats.findById(unitType) != null;
        final HabitatUnitsList units = currentHabitat.getOutgoingUnits();
        final HabitatUnitsList unitsStationed = attackingPlayerSelf ? units.filterAttacking(unitType,
            true) : userHabitats.collectUnitsStationed(unitType);

        return unitsStationed.getUnitCounts();
      }
    },
    OUTBOUND_DEFENDING_TROOPS {
      @Override
      public boolean isRecallable(final boolean hasCastle, final int targetHabitatId,
                                  final HabitatList userHabitats, final Habitat currentHabitat) {
        final HabitatUnitsList enemyIncomingUnits = userHabitats.collectUnitsIncoming(
            targetHabitatId);
        final HabitatUnitsList currentParticipations = currentHabitat.getOutgoingUnits();
        // Any incoming units collected for the target make this true regardless of castle;
        // otherwise it needs a castle and outgoing defenders for the target.
        return enemyIncomingUnits.size() > 0 || hasCastle && currentParticipations.filterDefending(
            targetHabitatId, true).size() > 0;
      }

      @Override
      public void recall(final BkSession session, final int sourceHabitatId,
                         final int unitType, final Set units) throws NetworkException {
        // An id equal to the source habitat id recalls defending units; any other id recalls units
        // from that habitat.
        if (unitType == sourceHabitatId) {
          session.recallDefendingUnits(unitType, units);
        }
        else {
          session.recallUnitsFromHabitat(unitType, units);
        }
      }

      @Override
      public HabitatUnitsList collectUnits(final HabitatList userHabitats, final int habitatId) {
        return userHabitats.collectUnitsIncoming(habitatId);
      }

      @Override
      public HabitatUnitsList unitsAt(final Habitat currentHabitat, final int unitType) {
        return currentHabitat.getOutgoingUnits().filterDefending(unitType, true);
      }

      @Override
      public int getRecallLabel() {
        return R.string.recall_troops;
      }

      @Override
      public int getTitle() {
        return R.string.outbound_defending_troops;
      }

      @Override
      public SparseIntArray countUnits(final HabitatList userHabitats,
                                       final Habitat currentHabitat, final int unitType) {
        // the defending troops are inside the habitat
        if (currentHabitat.getId() == unitType) {
          return currentHabitat.getOutgoingUnits().getStationedUnitCounts();
        }
        else {
          // Accumulates each user habitat's outgoing counts for the id into one fresh array
          // through ArrayUtils.addValues.
          final SparseIntArray unitCounts = new SparseIntArray();
          for (final Habitat userHabitat : (Iterable<Habitat>) userHabitats) {
            ArrayUtils.addValues(userHabitat.getOutgoingUnits().getUnitCountsFor(unitType),
                unitCounts);
          }
          return unitCounts;
        }
      }
    };

    public static TroopType fromPlayer(final Player player, final int habitatId) {
      // A habitat found in the player's own list gives DEFENDING_TROOPS; any other id, including
      // one not found, gives OUTBOUND_DEFENDING_TROOPS.
      return player.getHabitatList().findById(habitatId) == null ? OUTBOUND_DEFENDING_TROOPS : DEFENDING_TROOPS;
    }

    public abstract boolean isRecallable(boolean hasCastle, int targetHabitatId,
                                         HabitatList userHabitats, Habitat currentHabitat);

    public abstract void recall(BkSession session, int sourceHabitatId,
                                int unitType, Set units) throws NetworkException;

    public abstract HabitatUnitsList collectUnits(HabitatList userHabitats, int habitatId);

    public abstract HabitatUnitsList unitsAt(Habitat currentHabitat, int unitType);

    public abstract int getRecallLabel();

    public abstract int getTitle();

    public abstract SparseIntArray countUnits(HabitatList userHabitats,
                                              Habitat currentHabitat, int habitatId);
  }
}
