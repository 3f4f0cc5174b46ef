/*
 * Builds the rows for a selected habitat, deciding from ownership, protection, the player's shield
 * and game config which action rows appear. buildItems reads the habitat given to setHabitat and
 * the session of the passed context, and rebuilds items on every call. A habitat not counted as
 * own gets a notice, an actions heading, an optional last-formation row with a travel time and
 * action rows of types 2 to 5. Banner, gate or dam rows and level text follow, and day and night
 * rows close the list unless the habitat is the session's current one.
 */
package map.castle;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.game.GameUnit;

import app.formation.LastFormation;
import app.section.cell.SectionCellFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

/**
 * HabitatActionSection builds a displayed section for the Map Castle list.
 * <p/>
 * In particular it determines which actions (attack, raid, support, spy and others) are available for the selected
 * habitat. It shows information about being under attack protection or if the own shield is active.
 */
public class HabitatActionSection extends BaseSection {

    /**
     * Habitat whose actions are shown.
     */
    private PublicHabitat habitat;

    /**
     * Types 2 through 8 all share the button cell and type 1 the caption cell; any other type,
     * including 0, gets null.
     */
    @Override
    public SectionCellFactory getViewType(int viewType) {
        switch (viewType) {
            case 1:
                return SectionCellFactory.captionFactory;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return SectionCellFactory.buttonFactory;
        }
        return null;
    }

    /**
     * setHabitat must run first, since the habitat field is used without a null check.
     */
    public void buildItems(BkContext context) {
        items = new ArrayList<>();
        BkSession session = context.session;
        GameConfig config = session.settings;
        final Habitat selfHabitat = session.getHabitat();

        boolean ownHabitat = selfHabitat.isOwnHabitat(context, habitat);
        int habitatId = habitat.getId();

        PublicPlayer owner = habitat.getOwner();
        // Attack protection only counts when the owner is valid.
        boolean underAttackProtection = owner.isValid() && owner.isProtected();

        // This is the player's own shield, not the target's.
        boolean hasActiveShield = session.player.isProtected();

        // Example: with banners enabled, an invalid owner and the player's shield active, banner
        // is false; either a valid owner or no shield makes it true.
        boolean banner = config.bannersEnabled && ((owner.isValid() || !hasActiveShield));

        if (!ownHabitat) {
            // This compares against the session's current habitat, not against the player's
            // habitat list, which the next line checks.
            boolean isMotherCastle = habitatId == selfHabitat.getId();
            boolean isOwnCastle = session.player.getHabitats().findById(habitatId) != null;
            boolean noOwner = owner.isValid() && owner.isOwnerless();
            boolean hasMontsender = habitat.getSender() != null && !habitat.isLocked();
            // The minimum size rule is skipped for habitats in the player's own list.
            boolean meetsCastleMinimumSize = (selfHabitat.getSize() >= config.minimumCastleSize) || isOwnCastle;

            boolean isBusy = underAttackProtection || hasActiveShield;

            // Attack needs every one of these five conditions to be false.
            boolean allowAttack = !isMotherCastle && !isOwnCastle && !hasMontsender && !noOwner && !isBusy;
            boolean allowSupport = !isMotherCastle && !habitat.isLocked() && meetsCastleMinimumSize;
            // Raid is support plus not busy, so allowRaid implies allowSupport.
            boolean allowRaid = allowSupport && !isBusy;

            // The shield notice wins when both apply, so at most one notice is shown.
            if (hasActiveShield) {
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.your_protective_shield_is_active_you_cannot_attack_support_or_spy_on_other_castles)));
            } else if (underAttackProtection) {
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.castle_is_under_attack_protection_you_cannot_attack_support_or_spy_on_this_castle)));
            }

            boolean allowFormation = allowAttack || allowRaid || allowSupport;
            // The heading appears when any formation action, gate, dam or banner is possible, even
            // if only the later gate or dam rows follow.
            if (allowFormation || habitat.isGateAvailable(config) || habitat.isDamAvailable(config) || banner) {
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.actions)));
            }

            // With no last formation or nothing available for this habitat, the formation row is
            // skipped.
            LastFormation lastFormation = LastFormation.forLastType(context);
            if (lastFormation != null) {
                Pair<SparseIntArray, SparseIntArray> available = lastFormation.findAvailable(habitatId, context);
                if (available != null) {
                    // Keys 5 and 6 are dropped from the second map when the formation is not
                    // rememberable and the target is not in the player's list.
                    if (!lastFormation.isRememberable() && !isOwnCastle) {
                        available.second.delete(5);
                        available.second.delete(6);
                    }

                    //Determine which actions are possible:
                    boolean relevantAttack = lastFormation.isOffensive() && allowAttack;
                    boolean relevantSpy = lastFormation.isDefensive() && allowRaid;
                    boolean relevantSupport = lastFormation.isResourceTransfer() && allowSupport;


                    //If one actually applies, show it:
                    if (relevantAttack || relevantSpy || relevantSupport) {
                        // The unit is chosen from the first map; when none is found the configured
                        // default speed is used as the modifier.
                        GameUnit unit = session.gameModel.unitList.findUnit(available.first);
                        BigDecimal modifier;
                        if (unit != null) {
                            modifier = unit.getSpeed(context, selfHabitat);
                        } else {
                            modifier = BigDecimal.valueOf(context.session.settings.defaultSpeed, 0);
                        }
                        int distance = selfHabitat.getDistance(habitat);
                        BigDecimal time = BigDecimal.valueOf(distance, 0);
                        // Example: distance 15 with modifier 1.5 gives 22.5, which half-even
                        // rounding turns into 22.
                        int flightTime = time.multiply(modifier).setScale(0, RoundingMode.HALF_EVEN).intValue();

                        MapCastleActionSection.MapLastFormationContainer container = new MapCastleActionSection.MapLastFormationContainer(lastFormation, habitat, available, flightTime);
                        items.add(newObjectItem(1, container).withTime(Long.MAX_VALUE).build());
                    }
                }
            }

            // Rows are added in the order 2, 3, 4, 5; type 5 uses the same condition as type 2.
            if (allowAttack) {
                items.add(newObjectItem(2, habitat).build());
            }

            if (allowRaid) {
                items.add(newObjectItem(3, habitat).build());
            }

            if (allowSupport) {
                items.add(newObjectItem(4, habitat).build());
            }

            if (allowAttack) {
                items.add(newObjectItem(5, habitat).build());
            }
        }

        // This sits outside the block above, so own habitats can get the banner row too.
        if (banner) {
            items.add(newObjectItem(8, habitat).build());
        }

        // The level text comes from the session's current habitat, not from the selected one.
        String castleLevel = session.getHabitat().getLevelDescription(context);

        // Gate rows only go with the castle type and dam rows only with the fortress type;
        // otherwise an own habitat shows the level as info text instead.
        if (habitat.getPublicType() == PublicHabitat.Type.PublicType.CASTLE && habitat.isGateAvailable(config)) {
            SectionItem.SectionItemBuilder gateItemBuilder = newObjectItem(6, habitat);
            // Without a build date the row gets no time.
            Date gateBuildDate = session.player.getBuildDate(PublicHabitat.Type.PublicType.CASTLE);
            if (gateBuildDate != null) {
                gateItemBuilder.withTime(gateBuildDate.getTime());
            }
            items.add(gateItemBuilder.build());
            if (ownHabitat) {
                items.add(SectionItem.SectionItems.text(castleLevel));
            }
        } else if (habitat.getPublicType() == PublicHabitat.Type.PublicType.FORTRESS && habitat.isDamAvailable(config)) {
            SectionItem.SectionItemBuilder damItemBuilder = newObjectItem(7, habitat);
            Date dambuildDate = session.player.getBuildDate(PublicHabitat.Type.PublicType.FORTRESS);
            if (dambuildDate != null) {
                damItemBuilder.withTime(dambuildDate.getTime());
            }
            items.add(damItemBuilder.build());
            if (ownHabitat) {
                items.add(SectionItem.SectionItems.text(castleLevel));
            }
        } else if (ownHabitat) {
            items.add(SectionItem.SectionItems.infoText(castleLevel));
        }

        // Day and night rows are left out when the selected habitat is the session's current one.
        if (session.getHabitat().getId() != habitatId) {
            items.add(SectionItem.SectionItems.spacer());

            // shouldRefresh decides which of the two rows goes first.
            if (session.shouldRefresh()) {
                items.add(SectionItem.SectionItems.formattedText(session.startDate.toText(context), R.drawable.day_icon));
                items.add(SectionItem.SectionItems.formattedText(session.endDate.toText(context), R.drawable.night_icon));
            } else {
                items.add(SectionItem.SectionItems.formattedText(session.endDate.toText(context), R.drawable.night_icon));
                items.add(SectionItem.SectionItems.formattedText(session.startDate.toText(context), R.drawable.day_icon));
            }
        }
    }

    /**
     * Sets the backing habitat object used to build a displayable list of the items within this section.
     *
     * @param h the backing model for this section.
     */
    public void setHabitat(PublicHabitat h) {
        habitat = h;
    }
}
