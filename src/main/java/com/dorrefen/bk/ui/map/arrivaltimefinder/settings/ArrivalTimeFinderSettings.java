/*
 * Stores and restores, per account and per finder type, which action and which unit the arrival
 * time finder uses, and defines the three actions with their icons, titles and the send screen
 * each opens. Reads fall back to a value valid for the current player and destination: a stored
 * action not allowed there is replaced by the first allowed one. Actions are stored by enum
 * ordinal and mapped back through a SparseArray filled once in a static initializer, so reordering
 * the constants changes what stored values mean.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder.settings;

import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.castle.unit.UnitAndResourceController;
import com.dorrefen.bk.ui.map.arrivaltimefinder.ArrivalTimeFinderController;

import app.util.ArrayUtils;

public abstract class ArrivalTimeFinderSettings {
    public static ArrivalTimeFinderActionSelection getSelection(BkContext context,
                                                                ArrivalTimeFinderController.ArrivalTimeFinderType type,
                                                                PublicHabitat destinationHabitat) {
        // With nothing stored, the default is the ordinal of the first action allowed for this
        // player and destination.
        int value = context.getPreferences().getInt(selectionPreferenceKey(context, type), ArrivalTimeFinderActionSelection.allowedFor(context.session.player, destinationHabitat)[0].ordinal());
        ArrivalTimeFinderActionSelection selection = ArrivalTimeFinderActionSelection.fromOrdinal(value);
        ArrivalTimeFinderActionSelection[] allowedSelections = ArrivalTimeFinderActionSelection.allowedFor(context.session.player, destinationHabitat);
        // A stored action may no longer be allowed, for example ATTACK after the player gained
        // protection, in which case allowedFor returns only TRANSPORT and that is used instead.
        if (ArrayUtils.contains(allowedSelections, selection)) {
            return selection;
        } else {
            return allowedSelections[0];
        }
    }

    private static String selectionPreferenceKey(BkContext context, ArrivalTimeFinderController.ArrivalTimeFinderType type) {
        // The key joins a fixed prefix with the type's key and is scoped to the account, so each
        // account and finder type keeps its own choice.
        return context.account.getScopedKey("arrival-time-finder-action-selection" + type.getKey());
    }

    public static GameUnit getUnit(BkContext context, ArrivalTimeFinderController.ArrivalTimeFinderType type,
                                   ArrivalTimeFinderActionSelection actionSelection) {
        // The first unit in the game's unit list is the fallback, so that list must not be empty.
        int firstUnitId = context.session.gameModel.unitList.get(0).primaryKey;
        int previousUnitId = context.getPreferences().getInt(unitPreferenceKey(context, type), firstUnitId);
        boolean resetUnitId = true;
        // Only actions that do not require a unit hide attack-only units; for those, a stored
        // attack-only unit cannot stay selected.
        if (!actionSelection.requiresUnit()) {
            int[] unsupportedUnitIds = context.session.settings.attackOnlyUnitIds;
            if (unsupportedUnitIds != null) {
                if (ArrayUtils.contains(unsupportedUnitIds, previousUnitId)) {
                    resetUnitId = false;
                }
            }
        }
        // Traced: SUPPORT with a stored unit listed in attackOnlyUnitIds gives firstUnitId;
        // ATTACK, or a stored unit not in that list, gives the stored unit.
        return context.session.gameModel.unitList.getByPrimaryKey(resetUnitId ? previousUnitId : firstUnitId);
    }

    private static String unitPreferenceKey(BkContext context, ArrivalTimeFinderController.ArrivalTimeFinderType type) {
        return context.account.getScopedKey("arrival-time-finder-unit-selection" + type.getKey());
    }

    public static void saveSelection(BkContext context, ArrivalTimeFinderController.ArrivalTimeFinderType type,
                                     ArrivalTimeFinderActionSelection selection) {
        // apply writes the preference asynchronously, but later reads through the same preferences
        // already see the new value.
        context.getPreferences().edit()
                .putInt(selectionPreferenceKey(context, type), selection.ordinal())
                .apply();
    }

    public static void saveUnit(BkContext context, ArrivalTimeFinderController.ArrivalTimeFinderType type, GameUnit unit) {
        // Units are stored by primary key and read back through getByPrimaryKey.
        context.getPreferences().edit()
                .putInt(unitPreferenceKey(context, type), unit.primaryKey)
                .apply();
    }

    public enum ArrivalTimeFinderActionSelection {
        ATTACK {
            @Override
            public int getIconRes() {
                return R.drawable.transit_attack;
            }

            @Override
            public int getTitleRes() {
                return R.string.attack;
            }

            @Override
            public void execute(Controller controller, PublicHabitat habitat) {
                UnitAndResourceController.showSendAttack(controller, habitat);
            }

            @Override
            public boolean requiresUnit() {
                return true;
            }
        },
        SUPPORT {
            @Override
            public int getIconRes() {
                return R.drawable.transit_defense;
            }

            @Override
            public int getTitleRes() {
                return R.string.defend_habitat;
            }

            @Override
            public void execute(Controller controller, PublicHabitat habitat) {
                UnitAndResourceController.showSendSupport(controller, habitat);
            }

            @Override
            public boolean requiresUnit() {
                return false;
            }
        },
        TRANSPORT {
            @Override
            public int getIconRes() {
                return R.drawable.transit_transport;
            }

            @Override
            public int getTitleRes() {
                return R.string.send_resources;
            }

            @Override
            public void execute(Controller controller, PublicHabitat habitat) {
                UnitAndResourceController.showSendResources(controller, habitat);
            }

            @Override
            public boolean requiresUnit() {
                return false;
            }
        };

        /**
         * Maps each ordinal back to its constant for fromOrdinal.
         */
        private static final SparseArray<ArrivalTimeFinderActionSelection> byOrdinal;

        static {
            byOrdinal = new SparseArray<>();
            for (ArrivalTimeFinderActionSelection action : values()) {
                byOrdinal.put(action.ordinal(), action);
            }
        }

        public static ArrivalTimeFinderActionSelection[] allowedFor(Player player, PublicHabitat habitat) {
            // A free habitat is checked first and allows only ATTACK, even if protection would
            // otherwise apply.
            boolean isAlliance = habitat.isFree();
            boolean isInAlliance = player.getAlliance().contains(habitat);
            if (isAlliance) {
                return new ArrivalTimeFinderActionSelection[]{ATTACK};
            }
            // Protection on either side leaves only TRANSPORT.
            if (player.isProtected() || habitat.getPlayer().isProtected()) {
                return new ArrivalTimeFinderActionSelection[]{TRANSPORT};
            }
            // Alliance members and friendly habitats can be supported or supplied but not
            // attacked; any other habitat allows all three actions, ATTACK first.
            if (isInAlliance || habitat.isFriendly()) {
                return new ArrivalTimeFinderActionSelection[]{SUPPORT, TRANSPORT};
            }
            return new ArrivalTimeFinderActionSelection[]{ATTACK, SUPPORT, TRANSPORT};
        }

        public static ArrivalTimeFinderActionSelection fromOrdinal(int value) {
            // An unknown ordinal maps to SUPPORT, which the caller then checks against the allowed
            // actions.
            return byOrdinal.get(value, SUPPORT);
        }

        public abstract int getIconRes();

        public abstract int getTitleRes();

        public abstract void execute(Controller controller, PublicHabitat targetHabitat);

        /**
         * True only for ATTACK; it decides whether attack-only units are offered and kept.
         */
        public abstract boolean requiresUnit();
    }
}
