/*
 * Holds the settings for one habitat info list and turns them into SectionItems. Callers set the
 * habitat, title, image, finish time and flags through the setters, then call buildSections. That
 * method replaces items with a title row followed by a habitat row (type 1, or type 2 with a
 * finish time), then player (3) and alliance (4) rows with optional protection notes. Without a
 * valid habitat it adds only one type 5 row instead. getViewType maps types 1 to 5 to the spacer
 * cell factory.
 */
package belsaren;

import android.content.Context;
import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the habitat info list. Item types 1 to 5 here must match the payloads that
 * BelsaRenSection and BelsaRenEventListener cast.
 */
public class BelsaRenGroup extends BaseSection {
    private BkDeviceDate mFinishTime;
    private PublicHabitat mHabitat;
    /**
     * -1 means no image chosen yet. setHabitat fills it from the habitat type's icon only while it
     * is still -1, so setImageId wins whether it is called before or after.
     */
    private int mImageId = -1;
    private boolean mHidePlayer;
    private boolean mShowProtection;
    private CharSequence mTitle;

    @Override
    public SectionCellFactory getViewType(int index) {
        // Any index outside 1 to 5 yields null.
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return SectionCellFactory.spacerFactory;
        }
        return null;
    }

    public void buildSections(BkContext context) {
        List<SectionItem> sectionItems = new ArrayList<>();
        // items points at the new list before it is filled, and each call discards rows from
        // earlier calls.
        items = sectionItems;

        // Without a title, the heading names the kind: fortress for the FORTRESS public type,
        // castle otherwise, including when no habitat is set.
        if (mTitle != null)
            sectionItems.add(SectionItem.Factory.infoText(mTitle));
        else
            sectionItems.add(SectionItem.Factory.infoText(context.getString(mHabitat != null && mHabitat.getPublicType() == PublicHabitat.Type.PublicType.FORTRESS ? R.string.fortress : R.string.castle)));

        // A null or invalid habitat skips every habitat, player and protection row.
        if (mHabitat != null && mHabitat.isValid()) {
            if (mFinishTime == null) {
                Pair<PublicHabitat, Integer> payloadElement1 = new Pair<>(mHabitat, mImageId);
                sectionItems.add(newObjectItem(1, payloadElement1).build());
            } else {
                BelsaRenSection.HabitatEntry entry = new BelsaRenSection.HabitatEntry(mHabitat, mImageId);
                // The finish time becomes the item's time, which BelsaRenSection reads back as
                // timeline entry 0 for the countdown.
                sectionItems.add(newObjectItem(2, entry).withTime(mFinishTime.getTime()).build());
            }

            if (!mHidePlayer) {
                PublicPlayer player = mHabitat.getPlayer();
                // withSecondary gets player.hasProfile() here and player.hasAlliance() for the
                // alliance row; the alliance row is added even when the player has none.
                sectionItems.add(newObjectItem(3, player).withSecondary(player.hasProfile()).build());
                PublicAlliance alliance = player.getAlliance();
                sectionItems.add(newObjectItem(4, alliance).withSecondary(player.hasAlliance()).build());

                // Protection notes need mShowProtection and also need the player rows, since they
                // sit inside the !mHidePlayer branch.
                if (mShowProtection) {
                    if (mHabitat.getPlayer().isOnVacation()) {
                        sectionItems.add(SectionItem.Factory.text(context.getString(R.string.castle_is_protected_by_vacation_protection)));
                    }
                    // The newbie note needs both an unexpired protection and newbie protection;
                    // its end time comes from formatNewbieTime.
                    if (!mHabitat.isProtectionExpired() && mHabitat.hasNewbieProtection()) {
                        sectionItems.add(SectionItem.Factory.text(context.getString(R.string.castle_is_protected_by_newbie_protection_until_xs, formatNewbieTime(context))));
                    }
                }
            }
        } else {
            sectionItems.add(newObjectItem(5, context.getString(R.string.market)).withSecondary(false).build());
        }
    }

    /**
     * Dereferences mHabitat, so it only works after setHabitat with a non-null habitat.
     */
    protected String formatNewbieTime(Context context) {
        return mHabitat.getNewbieProtectionEnd().formatDateTime(context);
    }

    public void setFinishTime(BkDeviceDate finishTime) {
        mFinishTime = finishTime;
    }

    public void setHabitat(PublicHabitat habitat) {
        this.mHabitat = habitat;
        // A null habitat throws here unless an image id was already set.
        if (mImageId == -1) mImageId = habitat.getPublicType().getIconId();
    }

    public void setImageId(int imageId) {
        mImageId = imageId;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setHidePlayer(boolean hide) {
        mHidePlayer = hide;
    }

    public void setShowProtection(boolean showProtection) {
        mShowProtection = showProtection;
    }
}
