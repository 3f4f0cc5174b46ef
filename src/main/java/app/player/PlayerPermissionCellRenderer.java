/*
 * Binds each type 0 row of a PlayerPermissionSection to a PrimaryCell. The payload pair gives a
 * permission id and an editable flag. The id picks the icon and title through AlliancePermission,
 * and the section's granted set decides the right-hand control. Editable rows get a checkbox, and
 * read-only rows get a confirmation icon only when the id is granted. Any other item type is
 * logged as a warning and left unbound.
 */
package app.player;

import android.util.Pair;
import android.view.View;

import binding.SectionRenderer;
import app.section.cell.PrimaryCell;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.util.AlliancePermission;
import sectionlist.SectionItem;
import app.util.AppLogger;

public class PlayerPermissionCellRenderer extends SectionRenderer {
    private final PlayerPermissionSection permissionSection;

    public PlayerPermissionCellRenderer(PlayerPermissionSection baseSection,
                                        BkActivity baseActivity,
                                        EventListener eventListener) {
        super(baseSection, baseActivity, eventListener);
        // Kept as PlayerPermissionSection so bindView can call getGrantedPermissions without a
        // cast.
        this.permissionSection = baseSection;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
            // List of player permissions.
            case 0:
                PrimaryCell permissionRow = (PrimaryCell) view;
                @SuppressWarnings("all")
                Pair<Integer, Boolean> cellData = (Pair<Integer, Boolean>) item.getPayload();
                //noinspection ConstantConditions
                int permissionId = cellData.first;
                // Unboxed by the if test below, so the pair's second value must not be null.
                Boolean editable = cellData.second;
                permissionRow.setLeftIcon(AlliancePermission.getIcon(permissionId));
                permissionRow.setPrimaryText(context.getString(AlliancePermission.getTitleRes
                        (permissionId)));
                // permissions may be changed here
                if (editable) {
                    // Passes the section's own granted Set object with the id, the same object
                    // that getSelectedPermissions returns.
                    permissionRow.setRightCheckBox(permissionSection.getGrantedPermissions(),
                            permissionId, true);

                    // read-only state shows a check mark for granted permissions.
                } else if (permissionSection.getGrantedPermissions().contains(permissionId)) {
                    // A read-only row whose id is not in the set gets no right icon at all.
                    permissionRow.setRightIcon(R.drawable.confirmation_icon);
                }
                break;
            default:
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("PlayerPermissionSection", message, new IllegalStateException(message));
        }
    }
}
