/*
 * Shows the permissions of a public player and can let the user edit them. show packs the player
 * and a modify flag into arguments. onLoad reads the arguments, sets the title and, when editing
 * is allowed, adds a submit button. createSections passes the player and flag to the permission
 * model. On submit, the selected permissions are summed into one int and sent over the network,
 * then the local player is updated and the sections are rebuilt.
 */
package com.dorrefen.bk.ui.profile.player;

import android.os.Bundle;
import android.view.View;

import app.player.NoOpSectionEventListener;
import app.player.PlayerPermissionCellRenderer;
import app.player.PlayerPermissionSection;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import network.NetworkRequest;

public class PlayerPermissionController extends ListViewController {

    private PublicPlayer player;
    private PlayerPermissionSection permissionModel;
    private boolean modifiable;
    private NoOpSectionEventListener permissionListener;

    /** {@inheritDoc} */
    @Override
    public String getTag() {
        return "PlayerPermissionController";
    }

    @Override
    protected void createModels() {
        this.permissionModel = new PlayerPermissionSection();
        this.permissionListener = new NoOpSectionEventListener(this);
    }

    @Override
    protected List createSections() {
        this.permissionModel.setPlayer(this.player);
        this.permissionModel.setModifiable(this.modifiable);
        this.permissionModel.load(getContext());

        List sections = new ArrayList(1);
        sections.add(new PlayerPermissionCellRenderer(this.permissionModel, getSectionContext(), this.permissionListener));
        return sections;
    }

    /** {@inheritDoc} */
    @Override
    public void onLoad() {
        Bundle args = getArguments();

        // get the public player
        if (args.containsKey("player")) {
            // The stored player may be null. The title is then left unset, but the model still
            // gets the null player.
            PublicPlayer player = (PublicPlayer) args.getSerializable("player");
            this.player = player;
            if (player != null) {
                setTitle(player.getName(getContext()));
            }
        }

        // is modify allowed
        this.modifiable = args.getBoolean("modify", false);
        if (this.modifiable)
            setRightButton(R.drawable.button_submit, this.clickListener);
        // The button and the arguments are set up before super.onLoad runs.
        super.onLoad();
    }

    /**
     * Set the selected rights for the player
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sum works as a bitmask only if each permission is a distinct bit value. For
            // example, selected {1, 4} gives 5. Being a Set, the selection cannot count a value
            // twice.
            Set<Integer> permissions = permissionModel.getSelectedPermissions();
            int bitValue = 0;
            for (Integer permission : permissions) {
                bitValue += permission;
            }
            savePermissions(bitValue);
        }
    };

    private void savePermissions(final int bitValue) {

        executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                // Sends the combined value to the server for the player loaded in onLoad.
                PlayerPermissionController.this.getSession().setPermission(bitValue, player);
            }

            @Override
            public void onFinish() {
                // The local player is updated only after the request, so reloadSections rebuilds
                // the model from the new value.
                player.setPermission(bitValue);
                reloadSections();
            }
        });
    }

    /** Shows the controller to the user.
     *
     * @param controller The controller for navigation.
     * @param player The player instance.
     * @param modify <code>true</code> if the permissions are changeable, otherwise <code>false</code>.
     */
    public static void show(Controller controller, PublicPlayer player, boolean modify) {
        // The bundle is sized for its two entries: the player and the modify flag.
        Bundle args = new Bundle(2);
        args.putSerializable("player", player);
        args.putBoolean("modify", modify);
        controller.getNavigation().openControllerWithArgs(PlayerPermissionController.class, args);
    }
}
