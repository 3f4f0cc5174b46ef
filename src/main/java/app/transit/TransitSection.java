/*
 * Binds the transit list rows built by TransitListBuilder to their cell views, for the habitat
 * passed to the constructor. Transit rows get an icon and the name of the habitat at the other
 * end. They also get the arrival time, or a finish label once the item reports stale, plus a
 * right-side control that is a type button, a plain arrow, or a speed-up button for returning
 * transits. The image button tags 0 and 1 set here are what TransitEventListener switches on.
 * Summary, speed-up-all and timer rows are filled from their payloads.
 */
package app.transit;

import static app.transit.TransitListBuilder.TRANSIT;
import static app.transit.TransitListBuilder.TRANSITS_WITH_HABITAT;
import static app.transit.TransitListBuilder.TRANSIT_SUMMARY;
import static app.transit.TransitListBuilder.TRANSIT_SUMMARY_ROW;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.TextEmojiParser;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;

import app.listeners.SectionCommandHandler;
import app.section.cell.PrimaryCell;
import app.ui.section.TroopCounterView;
import app.util.AppLogger;
import app.util.TextFormats;

import binding.BindingSection;
import game.transit.view.TransitEntries;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class TransitSection extends BindingSection {

    /**
     * Habitat whose list this is; each transit's origin and target are compared with it to choose
     * which name to show.
     */
    private final PublicHabitat habitat;

    public TransitSection(Itemized pItemized, PublicHabitat pHabitat, BkActivity pActivity,
                          EventListener pListener, SectionCommandHandler pCommandHandler) {
        super(pItemized, pActivity, pListener, pCommandHandler);
        this.habitat = pHabitat;
    }

    /**
     * Fallback when bindSpeedUpIcon returned false: a returning transit gets the speed-up image
     * button with tag 1, and anything else, including a null transit, gets a plain arrow.
     */
    private void bindReturnIcon(PrimaryCell pCell, Transit pTransit) {
        if (pTransit == null || !pTransit.isReturningFor(context.session.settings)) {
            pCell.setRightIcon(R.drawable.clickable_arrow);
        } else {
            pCell.setRightImageButton(R.drawable.speedup_returning_transit, 1);
        }
    }

    private boolean bindSpeedUpIcon(PrimaryCell pCell, Transit pTransit) {
        boolean lIsSpeedUpWanted;
        BkSession lSession = context.session;
        // A speed-up is wanted only when the world allows speed-ups, the transit does not target
        // the session's current habitat and the transit reports itself returnable.
        lIsSpeedUpWanted =lSession.settings.worldConfig.speedupLimit > 0
                && !lSession.getHabitat().isSameAs(pTransit.getTarget()) && pTransit.isReturnable(context);
        if (lIsSpeedUpWanted) {
            int lSlowestUnitId = lSession.getHabitat().getUnitTypeId(lSession.gameModel);
            // With a slowest unit id of zero or less, no right control is set here, yet the method
            // still returns true, so bindReturnIcon is skipped for that row.
            if (lSlowestUnitId > 0) {
                ModelObjectList lUnitList = lSession.gameModel.unitList;
                GameUnit lSlowestUnit = (GameUnit) lUnitList.get(lSlowestUnitId);
                // A missing or disabled slowest unit shows the arrow but still returns true, which
                // also keeps bindReturnIcon from running.
                if (lSlowestUnit == null || !lSlowestUnit.isEnabledFor(context, pTransit)) {
                    pCell.setRightIcon(R.drawable.clickable_arrow);
                    return lIsSpeedUpWanted;
                }
                // Tag 0 marks the type-icon button; TransitEventListener opens a synced support or
                // attack screen for it.
                pCell.setRightImageButton(pTransit.getType().getIconResId(), 0);
            }
        }
        return lIsSpeedUpWanted;
    }

    @Override
    public void bindView(View pView, SectionItem pItem) {
        boolean lUseTransitFlow;
        switch (pItem.getType()) {
            case TRANSIT: {
                Transit lTransit = (Transit) pItem.getPayload();
                PrimaryCell lCell = (PrimaryCell) pView;
                PublicHabitat lHabitat = context.session.getHabitat();
                lCell.setLeftIcon(lTransit.getIcon(lHabitat.getKind(), lHabitat.getId()));

                TextEmojiParser lEmojiParser = context.getEmojiParser();

                final PublicHabitat lOrigin = lTransit.getOrigin();
                final PublicHabitat lTarget = lTransit.getTarget();

                // Leaving this habitat shows the target, and arriving here from an own habitat
                // shows the origin. Other incoming transits show an own origin or else the target,
                // and anything else shows the target. Example: an incoming foreign attack on this
                // habitat fails the first two tests and shows the target name, since its origin is
                // not own.
                if (lOrigin != null && habitat.getId() == lOrigin.getId()) {
                    lCell.setPrimaryText(lEmojiParser.parse(lTarget.getName(context)));
                } else if (habitat.getId() == lTarget.getId() && lOrigin != null && lOrigin.isOwn()) {
                    lCell.setPrimaryText(lEmojiParser.parse(lOrigin.getName(context)));
                } else if (lTransit.isIncoming()) {
                    lCell.setPrimaryText(lEmojiParser.parse(lOrigin != null && lOrigin.isOwn() ? lOrigin.getName(context) : lTarget.getName(context)));
                } else {
                    lCell.setPrimaryText(lEmojiParser.parse(lTarget.getName(context)));
                }

                // Shows the formatted arrival time until the item is stale, then the finish text.
                if (!pItem.isStale(0)) {
                    lCell.setSecondaryText(lTransit.getArrival().format(context));
                } else {
                    lCell.setSecondaryText(R.string.finish);
                }
                lUseTransitFlow = bindSpeedUpIcon(lCell, lTransit);
                if (!lUseTransitFlow) {
                    bindReturnIcon(lCell, lTransit);
                }
                break;
            }
            case TRANSIT_SUMMARY_ROW: {
                TransitEntries lEntries = (TransitEntries) pItem.getPayload();
                TroopCounterView lView = (TroopCounterView) pView;
                lView.setUpperLeftIcon(lEntries.getIconResource());
                lView.setUnitsCaptionContainerList(lEntries.unitEntries);
                // Resource captions are set only when there are resource entries, while unit
                // entries are always passed, even if empty.
                if (!lEntries.resourceEntries.isEmpty()) {
                    lView.setResourcesCaptionContainerList(lEntries.resourceEntries);
                }
                break;
            }
            case TRANSITS_WITH_HABITAT: {
                PrimaryCell lCell = (PrimaryCell) pView;
                lCell.setLeftIcon(R.drawable.speedup_returning_transit);
                lCell.setPrimaryText(context.getString(R.string.accelerate_returning_transit));
                break;
            }
            case TRANSIT_SUMMARY: {
                Pair<PublicHabitat, Boolean> lPayload = (Pair<PublicHabitat, Boolean>) pItem.getPayload();
                boolean lOwnAttack = lPayload.second;
                PrimaryCell lCell = (PrimaryCell) pView;
                lCell.setRightIcon(R.drawable.clickable_arrow);
                lCell.setLeftIcon(R.drawable.show_transit);
                // Without ownAttack the row just reads Transits. With it, the row shows the count
                // of the player's own transits for this habitat and, when the player's habitat has
                // a return time, that time or a finished label once the item is stale.
                if (!lOwnAttack) {
                    lCell.setPrimaryText(context.getString(R.string.transits));
                } else {
                    PublicHabitat lHabitat = lPayload.first;
                    BkDeviceDate lReturnTime = null;
                    Habitat lHabi = context.session.player.getHabitatList().findById(lHabitat.getId());
                    if (lHabi != null) {
                        lReturnTime = lHabi.getReturnTime();
                    }
                    if (lReturnTime != null) {
                        if (!pItem.isStale(0)) {
                            lCell.setSecondaryText(lReturnTime.format(context));
                        } else {
                            lCell.setSecondaryText(R.string.finished);
                        }
                    }
                    lCell.setPrimaryText(TextFormats.formatCount(lHabitat.countOwnTransits(context.session.player), context.getString(R.string.transits)));
                }
                break;
            }
            default:
                String lMessage = "Unexpected SubType" + pItem.getType();
                AppLogger.logWarning("TransitSection", lMessage, new IllegalStateException(lMessage));
        }
    }
}
