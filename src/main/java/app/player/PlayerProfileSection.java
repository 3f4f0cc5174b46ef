/*
 * Builds the action rows shown on a player's profile by comparing the profile's player with the
 * session's own player. Every profile gets a link row, plus a statistics row when alliances are
 * enabled. For another player it adds message and permission-toggle rows, then alliance actions
 * chosen from the viewer's rights and permissions and the target's membership, invitation and
 * application state. Each row type matches a case in PlayerProfileEventListener, and setPlayer
 * must be called before load.
 */
package app.player;

import android.util.Pair;

import app.section.cell.SectionCellFactory;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.util.AlliancePermission;
import sectionlist.BaseSection;
import app.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Set;

public class PlayerProfileSection extends BaseSection {
    private PublicPlayer player;

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // All ten action types share the button cell factory.
                return SectionCellFactory.buttonFactory;
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    public void populateItems(BkContext context) {
        items = new ArrayList<>();

        // The logged-in viewer, as opposed to this.player, the profile being shown.
        Player player = context.session.player;
        Alliance playerAlliance = player.getAlliance();

        if (context.session.settings.isAllianceEnabled()) {
            items.add(newObjectItem(9, this.player).build());
        }

        items.add(newObjectItem(0, this.player).build());

        // viewing someone else?
        if (this.player.getId() != player.getId()) {

            items.add(newObjectItem(1, this.player).build());

            Set moderatorPermissions = context.permissionStore.getPermissions();

            int[] mayGrantPermissions = this.player.getGrantedPermissionIds();

            // True only when the store holds every granted id. With an empty id array, containsAll
            // is true, so the flag is true.
            boolean hasAllPermissions = moderatorPermissions.containsAll(ArrayUtils
                    .asList(mayGrantPermissions));

            // The type 2 handler reads this flag to choose between adding and removing the ids.
            items.add(newObjectItem(2, Pair.create(mayGrantPermissions, hasAllPermissions)).build());

            boolean isMember = false;
            boolean canChangePermission = false;
            boolean canInvite = false;
            boolean canDismiss = false;
            boolean isInvited = false;
            boolean hasApplied = false;

            // Without alliance rights all flags stay false, so no alliance action row is added
            // below.
            if (player.hasAllianceRights()) {
                int allowedPermissions = player.getAlliancePermissions();

                isMember = player.getAlliance().isMember(this.player.getId());

                canChangePermission = AlliancePermission.PERMISSION_CHANGE_PERMISSION.isAllowedFor
                        (allowedPermissions);

                canInvite = AlliancePermission.PERMISSION_INVITE_PLAYER.isAllowedFor
                        (allowedPermissions);

                canDismiss = AlliancePermission.PERMISSION_DISMISS_PLAYER.isAllowedFor
                        (allowedPermissions);

                // The size check short-circuits, so findByPlayerId runs only on a non-empty
                // invitation list.
                isInvited = playerAlliance.getInvitations().size() > 0
                        && playerAlliance.getInvitations().findByPlayerId(this.player.getId()) != null;

                hasApplied = playerAlliance.getApplications().size() > 0
                        && playerAlliance.getApplications().findByPlayerId(this.player.getId()) != null;
            }

            if (player.hasAllianceRights()) {
                // Members get permission and dismiss rows. Non-members get invite-related rows
                // only if the viewer may invite. Example: a non-member who both applied and was
                // invited gets accept and decline, because hasApplied is tested first.
                if (isMember) {
                    if (canChangePermission) {
                        items.add(newObjectItem(3, this.player).build());
                    }
                    if (canDismiss) {
                        items.add(newObjectItem(4, this.player).build());
                    }
                } else if (canInvite) {
                    if (hasApplied) {
                        items.add(newObjectItem(7, this.player).build());
                        items.add(newObjectItem(8, this.player).build());
                    } else if (isInvited) {
                        items.add(newObjectItem(5, this.player).build());
                    } else {
                        items.add(newObjectItem(6, this.player).build());
                    }
                }
            }
        }
    }

    public void setPlayer(PublicPlayer player) {
        this.player = player;
    }

    public void load(BkContext context) {
        populateItems(context);
    }
}
