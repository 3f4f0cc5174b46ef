/*
 * Decides whether a habitat upgrade described by a Colonization may start, and supplies its title,
 * icon and description. isUpgradeEnabled combines three checks: the habitat is an own Habitat with
 * no upgrade order in the session's game model, it has every knowledge id the upgrade requires,
 * and it holds the build resources. isAvailable and isActionEnabled both return that result. A
 * PublicHabitat that is not a Habitat fails every check that needs one.
 */
package com.dorrefen.bk.controller;

import android.content.Context;

import app.modifier.Colonization;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;

/**
 * The upgrade of a habitat (to fortress, city, ...): its name, icon and description, and whether
 * the player may start it now.
 */
public class HabitatUpgradeCellHelper extends CellHelper {

    protected final PublicHabitat habitat;
    protected final Colonization upgrade;

    public HabitatUpgradeCellHelper(BkContext context, PublicHabitat habitat, Colonization upgrade) {
        super(context);
        this.habitat = habitat;
        this.upgrade = upgrade;
    }

    public PublicHabitat getHabitat() {
        return habitat;
    }

    public String getTitle() {
        return upgrade.getName(context);
    }

    public int getIconResId(Context c) {
        return upgrade.getIconId(c);
    }

    public String getDescription() {
        return upgrade.getDescription(context);
    }

    private Habitat ownHabitat() {
        // Only a Habitat exposes knowledge, upgrade orders and resources; anything else yields
        // null.
        return habitat instanceof Habitat ? (Habitat) habitat : null;
    }

    /** @return whether the habitat has every knowledge in the list. */
    public boolean isKnowledgeMet(int[] requiredKnowledge) {
        // A null or empty list demands nothing, so it passes even for a habitat that is not the
        // player's.
        if (requiredKnowledge == null || requiredKnowledge.length == 0) {
            return true;
        }
        Habitat own = ownHabitat();
        // Once something is required, a habitat that is not one's own can never meet it.
        if (own == null) {
            return false;
        }
        int[] known = own.getKnowledgeIds();
        // A linear search runs for each required id. For example, required {3, 7} against known
        // {7, 2} finds 7 but not 3, so the result is false; duplicates in either array change
        // nothing.
        for (int required : requiredKnowledge) {
            boolean found = false;
            for (int k : known) {
                if (k == required) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** @return whether the knowledge the upgrade needs is there. */
    public boolean isEnabled() {
        return isKnowledgeMet(upgrade.requiredKnowledge);
    }

    /** @return whether the habitat is the player's and has no upgrade running. */
    public boolean isUpgradeable() {
        Habitat own = ownHabitat();
        BkSession session = context.session;
        // Without a session or game model the habitat is never upgradeable. A non-null upgrade
        // order means an upgrade is already under way.
        return own != null && session != null && session.gameModel != null
                && own.getUpgradeOrder(session.gameModel.habitatUpgradeList) == null;
    }

    /** @return whether the habitat has the resources the upgrade costs. */
    public boolean hasResources() {
        Habitat own = ownHabitat();
        // No cost dictionary means nothing to pay, but a habitat that is not one's own is still
        // refused.
        return own != null && (upgrade.buildResourceDictionary == null
                || own.hasResources(context.session, upgrade.buildResourceDictionary));
    }

    public boolean isUpgradeEnabled() {
        return isUpgradeable() && isEnabled() && hasResources();
    }

    /** @return whether the upgrade may be started now. */
    public boolean isAvailable() {
        return isUpgradeEnabled();
    }

    @Override
    public boolean isActionEnabled() {
        return isUpgradeEnabled();
    }
}
