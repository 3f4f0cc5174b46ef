/*
 * Builds the rows of a player's alliance permission list together with the set of permission ids
 * that player holds. populateItems, also reached through load, rebuilds both from the player given
 * to setPlayer, so the player and the editable flag must be set first. With no player, both stay
 * empty. Every row is type 0, with a Pair of permission id and editable flag as payload for the
 * permission cell renderer.
 */
package app.player;

import android.util.Pair;

import app.section.cell.SectionCellFactory;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.util.AlliancePermission;
import sectionlist.BaseSection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PlayerPermissionSection extends BaseSection {
    private PublicPlayer player;
    private final Set grantedPermissions = new HashSet<>();
    private boolean editable;

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case 0:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    public void populateItems(BkContext context) {
        items = new ArrayList<>();
        // Cleared on every rebuild so ids from an earlier player do not carry over.
        grantedPermissions.clear();

        if (player != null) {
            int allowedPermissions = player.getAlliancePermissions();
            // A player whose permission value is 0 gets id 0 in the set, the id used by the
            // read-only no-permissions row.
            if (allowedPermissions == 0) {
                grantedPermissions.add(0);
            }
            if(!editable) {
                // read-only row for "no permissions"
                items.add(super.newObjectItem(0, Pair.create(0, false)).setSelectable(false).build());
            }
            for (AlliancePermission permission : AlliancePermission.values()) {
                // Each row carries the current editable flag, so changing it needs another
                // populateItems call to take effect.
                items.add(super.newObjectItem(0, Pair.create(permission.value, editable)).setSelectable(false).build());
                if (permission.isAllowedFor(allowedPermissions)) {
                    grantedPermissions.add(permission.value);
                }
            }
        }
    }

    public Set getGrantedPermissions() {
        return grantedPermissions;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setPlayer(PublicPlayer player) {
        this.player = player;
    }

    /** Whether the permissions can be changed (check boxes instead of check marks). */
    public void setModifiable(boolean modifiable) {
        setEditable(modifiable);
    }

    public void load(BkContext context) {
        populateItems(context);
    }

    /** The permission values that are checked. */
    @SuppressWarnings("unchecked")
    public Set<Integer> getSelectedPermissions() {
        // Returns the same Set object as getGrantedPermissions, typed as Integer; only int ids are
        // ever added to it.
        return (Set<Integer>) grantedPermissions;
    }
}
