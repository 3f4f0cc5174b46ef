/*
 * Shows an alliance's profile: a header with name, points, average points, rank and member count,
 * action rows for copying a link and answering an invitation, a diplomacy button and the
 * description. onStart decides whether the alliance is the player's own. If the data is already in
 * Session, it builds the screen at once; otherwise it starts a network fetch. setup rebuilds every
 * section from Session, and refresh reruns it on the UI thread. Editing controls depend on
 * alliancePermission bits, with -1 accepted as full rights.
 */
package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.AllianceMemberController;
import com.dorrefen.bk.controller.AllianceRankingsController;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.ext.InvitationActionsListener;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.AllianceMemberItem;
import com.dorrefen.bk.view.items.ClickableAllianceValueMenuItem;
import com.dorrefen.bk.view.items.CopyableTextView;
import com.dorrefen.bk.view.items.IconTextIconItem;
import com.dorrefen.bk.view.items.SimpleAllianceMenuItem;
import com.dorrefen.bk.view.items.SimpleButtonItem;
import com.dorrefen.bk.view.items.SimpleEditItem;

public class AllianceProfileController extends Controller implements InvitationActionsListener {

    private ItemListView allianceHeaderList;
    private ItemListView actionList;
    private ItemListView descriptionView;
    private SimpleEditItem allianceNameEditor;
    private CopyableTextView descriptionText;
    private IconTextIconItem diplomacyButton;

    /**
     * Filled by setup from Session and passed on to the ranking, members and diplomacy screens.
     */
    private Alliance alliance;
    /**
     * Set in onStart. True only when the player belongs to an alliance with a positive id equal to
     * allianceId.
     */
    private boolean isOwnAlliance;
    private Integer allianceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_alliance_profile, container, false);
        return view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.setTitle(R.string.profile);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle b = getArguments();
        // getInt gives 0 for a missing key. Such an id never counts as the own alliance, because
        // the own check requires a positive id.
        allianceId = b.getInt("allianceId");

        isOwnAlliance = false;
        if (Session.current.player.getAlliance() != null && 
                Session.current.player.getAlliance().getId() > 0 &&
                Session.current.player.getAlliance().getId() == allianceId) {
            isOwnAlliance = true;
        }

        // Data already held in Session is shown immediately. Otherwise getAlliance asks the
        // server, and setup is not run here.
        if (isOwnAlliance || Session.current.visitedAlliances.findById(allianceId) != null) {
            setup();
        } else {
            getAlliance(allianceId);
        }
    }

    /**
     * Builds every section from Session state and may run many times. Each ItemListView is emptied
     * first so repeated calls do not stack duplicate rows. Nothing below is built when no alliance
     * is found for the id.
     */
    public void setup() {
        allianceHeaderList = (ItemListView) getView().findViewById(R.id.profile_header);
        allianceHeaderList.removeAllViews();

        if (isOwnAlliance) {
            alliance = Session.current.player.getAlliance();
        } else {
            alliance = Session.current.visitedAlliances.findById(allianceId);
        }
        if (alliance != null) {
            // An alliance with a non-positive id gets no header rows, but the actions and
            // description are still shown.
            if (alliance.getId() > 0) {
                setUpAllianceHeader(alliance);
            }

            actionList = (ItemListView) getView().findViewById(R.id.action_items);
            actionList.removeAllViews();
            setUpAllianceActions(allianceId);

            diplomacyButton = (IconTextIconItem) getView().findViewById(R.id.diplomacy_button);

            // Shown only to a player in a different positive-id alliance whose permission is -1 or
            // includes the diplomatic-relations bit. A player viewing their own alliance never
            // sees it.
            if (Session.current.player.getAlliance() != null &&
                    Session.current.player.getAlliance().getId() > 0 &&
                    Session.current.player.getAlliance().getId() != allianceId.intValue() &&
                    (Session.current.player.alliancePermission == -1 ||
                            (Session.current.player.alliancePermission & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue()) > 0)) {

                diplomacyButton.setBackgroundResource(R.drawable.ui_item_background_single);
                diplomacyButton.setLabel(getContext().getString(R.string.diplomacy_relationship));
                diplomacyButton.setIcon(AllianceUtils.getDiplomacyDrawable(Session.current.player, allianceId));
                diplomacyButton.removeRightIcon();

                diplomacyButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onChangeDiplomacyRelationship();
                    }
                });
            } else {
                // 8 is View.GONE, so the hidden button leaves no gap.
                diplomacyButton.setVisibility(8);
            }

            descriptionView = (ItemListView) getView().findViewById(R.id.alliance_description);
            descriptionView.removeAllViews();
            descriptionView.setHeader(getString(R.string.description));

            descriptionText = new CopyableTextView(getActivity());
            // A null or empty description shows the no-description placeholder instead.
            if (alliance.getDescription() == null || alliance.getDescription().length() == 0) {
                descriptionText.setContent(getString(R.string.no_description));
            } else {
                descriptionText.setContent(alliance.getDescription());
            }

            descriptionView.addView(descriptionText);

            // The player can edit the description on their own alliance when the permission is -1
            // or includes the disband bit or the diplomatic-relations bit.
            if (isOwnAlliance && Session.current.player.getAlliance() != null
                    && Session.current.player.getAlliance().getId() > 0
                    && Session.current.player.getAlliance().getId() == allianceId.intValue()
                    && (Session.current.player.alliancePermission == -1
                    || (Session.current.player.alliancePermission & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE
                            .getValue()) > 0 || (Session.current.player.alliancePermission & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS
                            .getValue()) > 0)) {

                SimpleButtonItem editButton = new SimpleButtonItem(getContext());
                editButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onEditDescription();
                    }
                });
                editButton.setLabel(getString(R.string.edit_description));
                descriptionView.addView(editButton);
            }
        }
    }

    /**
     * Adds header rows in order: name, points, average points, rank and member count. The name is
     * an editable field only for the own alliance when the permission is -1 or includes the
     * disband bit. Everyone else gets a tappable row that opens the alliance, showing the
     * diplomacy icon on the right, or an invisible icon when AllianceUtils returns null.
     */
    public void setUpAllianceHeader(Alliance alliance) {
        Integer memberCount = alliance.getMembers().size();
        Integer diplomacyStateIconId = AllianceUtils.getDiplomacyDrawable(Session.current.player, alliance.getId());

        if (isOwnAlliance && (Session.current.player.alliancePermission == -1 ||
                (Session.current.player.alliancePermission & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue()) > 0)) {
            allianceNameEditor = new SimpleEditItem(getContext());
            allianceNameEditor.setLabel(getString(R.string.nickname));

            allianceNameEditor.setEditText(alliance.getName());
            allianceNameEditor.getEditor().setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Fires on the keyboard's Done action or on an Enter key-down. Other actions,
                    // including the Enter key-up, return false and fall through to default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // Changes the alliance name
                        String newName = allianceNameEditor.getEditText().toString();
                        // An empty name is rejected locally with the invalid-input dialog rather
                        // than sent to the server.
                        if (newName == null || newName.length() == 0) {
                            showInfoDialog();
                        } else {
                            onChangeAllianceName(newName);
                        }
                        // Returning true marks the action consumed, so the editor's default
                        // handling is not also applied.
                        handled = true;
                    }
                    return handled;
                }
            });
            allianceHeaderList.addView(allianceNameEditor);
        } else {
            IconTextIconItem headerItem = new IconTextIconItem(getContext());
            headerItem.setLabel(alliance.getName());

            headerItem.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onAlliance();
                }
            });

            headerItem.setIcon(R.drawable.center_alliance);

            if (diplomacyStateIconId != null) {
                headerItem.setRightIcon(diplomacyStateIconId);
            } else {
                headerItem.makeRightIconInvisible();
            }

            allianceHeaderList.addView(headerItem);
        }

        SimpleAllianceMenuItem pointsItem = new SimpleAllianceMenuItem(getContext());
        pointsItem.setLabel(getContext().getString(R.string.points), String.valueOf(alliance.getPoints()));
        allianceHeaderList.addView(pointsItem);

        SimpleAllianceMenuItem averagePointsItem = new SimpleAllianceMenuItem(getContext());
        averagePointsItem.setLabel(getContext().getString(R.string.average_points), String.valueOf(alliance.getAveragePoints()));
        allianceHeaderList.addView(averagePointsItem);

        // The rank and member rows are tappable and open the rankings and members screens through
        // the parent controller.
        ClickableAllianceValueMenuItem rankItem = new ClickableAllianceValueMenuItem(getContext());
        rankItem.setLabel(getContext().getString(R.string.rank), String.valueOf(alliance.getRank()));
        rankItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                onShowRanking();
            }
        });
        allianceHeaderList.addView(rankItem);

        AllianceMemberItem memberItem = new AllianceMemberItem(getContext());
        memberItem.setCount(memberCount);

        memberItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                onShowMembers();
            }
        });
        allianceHeaderList.addView(memberItem);
    }

    public void onAlliance() {
        this.showAlliance(alliance);
    }

    /**
     * The copy-link row is always added. Accept and decline rows are added only when Session holds
     * a pending invitation from this alliance.
     */
    public void setUpAllianceActions(final Integer allianceId) {

        IconTextIconItem copyLinkActionItem = new IconTextIconItem(getContext());
        copyLinkActionItem.setLabel(getContext().getString(R.string.copy_alliance_link));
        copyLinkActionItem.removeRightIcon();
        copyLinkActionItem.setIcon(R.drawable.pasteboard_alliance_icon);

        copyLinkActionItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                onCopyAllianceLink(allianceId);
            }
        });
        actionList.addView(copyLinkActionItem);

        if (Session.current.allianceInvitationArray.findById(allianceId) != null){

        IconTextIconItem acceptActionItem = new IconTextIconItem(getContext());
        acceptActionItem.removeRightIcon();
        acceptActionItem.setLabel(getContext().getString(R.string.accept_invitation));
        acceptActionItem.setIcon(R.drawable.permission0);
        acceptActionItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                onAcceptInvitation(allianceId);
            }
        });
        actionList.addView(acceptActionItem);

        IconTextIconItem declineActionItem = new IconTextIconItem(getContext());
        declineActionItem.removeRightIcon();
        declineActionItem.setLabel(getContext().getString(R.string.decline_invitation));
        declineActionItem.setIcon(R.drawable.button_alliance);
        declineActionItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                onDeclineInvitation(allianceId);
            }
        });

        actionList.addView(declineActionItem);
        }
    }

    public void onCopyAllianceLink(Integer allianceId) {
        // Builds the shareable link from the link prefix, the alliance id and the selected world
        // id. For alliance 42 in world 3 it ends with ://alliance?42&3.
        String pastebin = getString(R.string.link_prefix) + "://alliance?" + allianceId + "&" + Worlds.current.selected.id;
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setText(pastebin);
        // The toast reuses the copy-link label as its confirmation text.
        Toast.makeText(getContext(), getString(R.string.copy_alliance_link), Toast.LENGTH_SHORT).show();
    }

    /**
     * setup touches views, so it is posted to the UI thread. Each run rebuilds the whole screen
     * from the current Session data.
     */
    public void refresh() {
        super.refresh();

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                System.out.println("UPDATE-->");
                setup();
            }
        });
    }

    /**
     * Asks for confirmation first, in a dialog that back or an outside touch cannot dismiss. The
     * title warns about changing alliance when the player already has one. Only OK dismisses the
     * dialog and runs the accept request in the background.
     */
    public void onAcceptInvitation(final Integer allianceId) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

                    public void doNetwork() throws NetworkException, NetworkError {
                        Session.current.acceptInvitation(allianceId);
                    }

                });
            }
        };

        new BkAlertDialog.Builder(getActivity())

                .setCancelable(false)
                .setTitle(getString(Session.current.player.hasAlliance() ? R.string.change_alliance : R.string.accept_invitation))
                .setNegativeButton(R.string.cancel, BkAlertDialog.cancelListener)
                .setPositiveButton(R.string.ok, okListener)
                .create()
                .show();
    }

    /**
     * Declining sends the request at once, with no confirmation dialog.
     */
    public void onDeclineInvitation(final Integer allianceId) {
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

            public void doNetwork() throws NetworkException, NetworkError {
                Session.current.declineInvitation(allianceId);
            }

        });
    }

    /**
     * Fetches the alliance into Session in the background for ids not already held there. It does
     * not call setup itself.
     */
    public void getAlliance(final Integer allianceId) {
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
            public void doNetwork() throws NetworkException, NetworkError {
                Session.current.getAllianceInformation(allianceId);
            }

        });
    }

    public void onChangeDiplomacyRelationship() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("alliance", alliance);
        // Opened through this controller, whereas ranking and members open through the parent
        // controller.
        openController(ChangeAllianceRelationshipController.class, arguments);
    }

    public void onShowRanking() {
        Bundle args = new Bundle();
        args.putSerializable("alliance", alliance);
        getParentController().openController(AllianceRankingsController.class, args);
    }

    public void onShowMembers() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("alliance", alliance);
        getParentController().openController(AllianceMemberController.class, arguments);
    }

    public void onEditDescription() {
        // No arguments are passed, so the description editor receives null.
        openController(ChangeAllianceDescriptionController.class, null);
    }

    /**
     * Sends the new name, with null as the second value of changeAllianceData.
     */
    public void onChangeAllianceName(final String allianceName) {
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

            public void doNetwork() throws NetworkException, NetworkError {
                Session.current.changeAllianceData(allianceName, null);
            }

        });
    }
    /**
     * Shown when the edited alliance name is empty.
     */
    public void showInfoDialog() {
        String title = getString(R.string.invalid_input);
        String message =  getString(R.string.the_name_you_entered_is_not_allowed);

        new BkAlertDialog.Builder(getActivity())

        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .create()
        .show();
    }
}
