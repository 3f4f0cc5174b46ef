package com.dorrefen.bk.controller.modal;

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

/**
 * Profile screen for an alliance. It shows the player's own alliance from the session, a visited
 * alliance that is cached, or, if neither, fetches it first.
 */
public class AllianceProfileController extends Controller implements InvitationActionsListener {

    private ItemListView allianceHeaderList;
    private ItemListView actionList;
    private ItemListView descriptionView;
    private SimpleEditItem allianceNameEditor;
    private CopyableTextView descriptionText;
    private IconTextIconItem diplomacyButton;

    private Alliance alliance;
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
        // getInt returns 0 when there is no "allianceId", which will match no alliance.
        allianceId = b.getInt("allianceId");

        isOwnAlliance = false;
        // The Integer ids are compared with equals, so matching values count as equal even when
        // they are different boxed objects.
        if (session().player.alliance != null && 
                session().player.alliance.id != null &&
                session().player.alliance.id.equals(allianceId)) {
            isOwnAlliance = true;
        }

        // A cached own or visited alliance is drawn now. Otherwise a fetch starts, and setup runs
        // afterwards through update().
        if (isOwnAlliance || session().visitedAlliances.findById(allianceId) != null) {
            setup();
        } else {
            getAlliance(allianceId);
        }
    }

    /**
     * Safe to call again: each section is cleared with removeAllViews before it is filled, so a
     * repeated update does not duplicate rows.
     */
    public void setup() {
        allianceHeaderList = (ItemListView) getView().findViewById(R.id.profile_header);
        allianceHeaderList.removeAllViews();

        if (isOwnAlliance) {
            alliance = session().player.alliance;
        } else {
            alliance = session().visitedAlliances.findById(allianceId);
        }
        // If the alliance is still not cached, nothing is shown and the screen stays empty until a
        // later update.
        if (alliance != null) {
            if (alliance.id != null) {
                setUpAllianceHeader(alliance);
            }

            actionList = (ItemListView) getView().findViewById(R.id.action_items);
            actionList.removeAllViews();
            setUpAllianceActions(allianceId);

            diplomacyButton = (IconTextIconItem) getView().findViewById(R.id.diplomacy_button);

            // The diplomacy button appears only when viewing another alliance while in an
            // alliance, and only for a permission of -1 or one with the diplomatic-relations bit
            // set. intValue avoids comparing boxed references.
            if (session().player.alliance != null &&
                    session().player.alliance.id != null &&
                    session().player.alliance.id.intValue() != allianceId.intValue() &&
                    (session().player.alliancePermission == -1 ||
                            (session().player.alliancePermission & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue()) > 0)) {

                diplomacyButton.setBackgroundResource(R.drawable.ui_item_background_single);
                diplomacyButton.setLabel(context().getString(R.string.diplomacy_relationship));
                diplomacyButton.setIcon(AllianceUtils.getDiplomacyDrawable(context().session.player, allianceId));
                diplomacyButton.removeRightIcon();

                diplomacyButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onChangeDiplomacyRelationship();
                    }
                });
            } else {
                // 8 is View.GONE, so the row takes no space.
                diplomacyButton.setVisibility(8);
            }

            descriptionView = (ItemListView) getView().findViewById(R.id.alliance_description);
            descriptionView.removeAllViews();
            descriptionView.setHeader(getString(R.string.description));

            descriptionText = new CopyableTextView(activity());
            if (alliance.description == null || alliance.description.length() == 0) {
                descriptionText.setContent(getString(R.string.no_description));
            } else {
                descriptionText.setContent(alliance.description);
            }

            descriptionView.addView(descriptionText);

            // Editing the description needs the own alliance plus -1, the disband bit, or the
            // diplomacy bit.
            if (isOwnAlliance && session().player.alliance != null
                    && session().player.alliance.id != null
                    && session().player.alliance.id.intValue() == allianceId.intValue()
                    && (session().player.alliancePermission == -1
                    || (session().player.alliancePermission & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE
                            .getValue()) > 0 || (session().player.alliancePermission & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS
                            .getValue()) > 0)) {

                SimpleButtonItem editButton = new SimpleButtonItem(context());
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

    public void setUpAllianceHeader(Alliance alliance) {
        // Members must be loaded, since size() is read here with no null check.
        Integer memberCount = alliance.members.size();
        Integer diplomacyStateIconId = AllianceUtils.getDiplomacyDrawable(context().session.player, alliance.id);

        // Only -1 or the disband permission may rename, and those users get an editable name in
        // place of the tappable header.
        if (isOwnAlliance && (session().player.alliancePermission == -1 ||
                (session().player.alliancePermission & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue()) > 0)) {
            allianceNameEditor = new SimpleEditItem(context());
            allianceNameEditor.setLabel(getString(R.string.nickname));

            allianceNameEditor.setEditText(alliance.name);
            allianceNameEditor.getEditor().setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Handles both the IME Done action and a hardware Enter key down. Checking
                    // ACTION_DOWN keeps Enter from firing twice, on down and on up.
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // Changes the alliance name
                        String newName = allianceNameEditor.getEditText().toString();
                        // An empty name goes no further than the dialog and is never sent.
                        if (newName == null || newName.length() == 0) {
                            showInfoDialog();
                        } else {
                            onChangeAllianceName(newName);
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            allianceHeaderList.addView(allianceNameEditor);
        } else {
            IconTextIconItem headerItem = new IconTextIconItem(context());
            headerItem.setLabel(alliance.name);

            headerItem.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onAlliance();
                }
            });

            headerItem.setIcon(R.drawable.center_alliance);

            // If there is no diplomacy state icon, the right icon is made invisible, not removed,
            // so the row layout stays aligned.
            if (diplomacyStateIconId != null) {
                headerItem.setRightIcon(diplomacyStateIconId);
            } else {
                headerItem.makeRightIconInvisible();
            }

            allianceHeaderList.addView(headerItem);
        }

        SimpleAllianceMenuItem pointsItem = new SimpleAllianceMenuItem(context());
        pointsItem.setLabel(context().getString(R.string.points), alliance.points.toString());
        allianceHeaderList.addView(pointsItem);

        SimpleAllianceMenuItem averagePointsItem = new SimpleAllianceMenuItem(context());
        averagePointsItem.setLabel(context().getString(R.string.average_points), alliance.pointsAverage.toString());
        allianceHeaderList.addView(averagePointsItem);

        ClickableAllianceValueMenuItem rankItem = new ClickableAllianceValueMenuItem(context());
        rankItem.setLabel(context().getString(R.string.rank), alliance.rank.toString());
        rankItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                onShowRanking();
            }
        });
        allianceHeaderList.addView(rankItem);

        AllianceMemberItem memberItem = new AllianceMemberItem(context());
        memberItem.setCount(memberCount);

        memberItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                onShowMembers();
            }
        });
        allianceHeaderList.addView(memberItem);
    }

    public void onAlliance() {
        this.showOnMap(alliance);
    }

    public void setUpAllianceActions(final Integer allianceId) {

        IconTextIconItem copyLinkActionItem = new IconTextIconItem(context());
        copyLinkActionItem.setLabel(context().getString(R.string.copy_alliance_link));
        copyLinkActionItem.removeRightIcon();
        copyLinkActionItem.setIcon(R.drawable.pasteboard_alliance_icon);

        copyLinkActionItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                onCopyAllianceLink(allianceId);
            }
        });
        actionList.addView(copyLinkActionItem);

        // The accept and decline rows are shown only while the player holds an invitation from
        // this alliance.
        if (context().session.player.allianceInvitationArray.findById(allianceId) != null){

        IconTextIconItem acceptActionItem = new IconTextIconItem(context());
        acceptActionItem.removeRightIcon();
        acceptActionItem.setLabel(context().getString(R.string.accept_invitation));
        acceptActionItem.setIcon(R.drawable.permission0);
        acceptActionItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                onAcceptInvitation(allianceId);
            }
        });
        actionList.addView(acceptActionItem);

        IconTextIconItem declineActionItem = new IconTextIconItem(context());
        declineActionItem.removeRightIcon();
        declineActionItem.setLabel(context().getString(R.string.decline_invitation));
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
        // The link is built as prefix + "://alliance?" + allianceId + "&" + world id. For example,
        // alliance 42 on world 7 gives "<prefix>://alliance?42&7".
        String pastebin = getString(R.string.link_prefix) + "://alliance?" + allianceId + "&" + context().worlds.selected.id;
        // This is the older android.text.ClipboardManager, which copies plain text.
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setText(pastebin);
        Toast.makeText(context(), getString(R.string.copy_alliance_link), Toast.LENGTH_SHORT).show();
    }

    public void update() {
        super.update();

        // update can be called off the UI thread, and setup touches views, so it is moved onto the
        // UI thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                System.out.println("UPDATE-->");
                setup();
            }
        });
    }

    public void onAcceptInvitation(final Integer allianceId) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                runNetworkTask(new AsyncNetworkTask.NetworkTask() {

                    public void doNetwork() throws NetworkException, NetworkError {
                        session().acceptInvitation(allianceId);
                    }

                });
            }
        };

        new BkAlertDialog.Builder(activity())

                .setCancelable(false)
                .setTitle(getString(session().player.hasAlliance() ? R.string.change_alliance : R.string.accept_invitation))
                .setNegativeButton(R.string.cancel, BkAlertDialog.cancelListener)
                .setPositiveButton(R.string.ok, okListener)
                .create()
                .show();
    }

    public void onDeclineInvitation(final Integer allianceId) {
        runNetworkTask(new AsyncNetworkTask.NetworkTask() {

            public void doNetwork() throws NetworkException, NetworkError {
                session().declineInvitation(allianceId);
            }

        });
    }

    public void getAlliance(final Integer allianceId) {
        runNetworkTask(new AsyncNetworkTask.NetworkTask() {
            public void doNetwork() throws NetworkException, NetworkError {
                session().getAllianceInformation(allianceId);
            }

        });
    }

    public void onChangeDiplomacyRelationship() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("alliance", alliance);
        showModalController(ChangeAllianceRelationshipController.class, arguments);
    }

    public void onShowRanking() {
        Bundle args = new Bundle();
        args.putSerializable("alliance", alliance);
        parent().openController(AllianceRankingsController.class, args);
    }

    public void onShowMembers() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("alliance", alliance);
        parent().openController(AllianceMemberController.class, arguments);
    }

    public void onEditDescription() {
        // No arguments are passed, so that screen has to find the alliance some other way.
        showModalController(ChangeAllianceDescriptionController.class, null);
    }

    public void onChangeAllianceName(final String allianceName) {
        runNetworkTask(new AsyncNetworkTask.NetworkTask() {

            public void doNetwork() throws NetworkException, NetworkError {
                // Passing null for the second value sends only the name change.
                session().changeAllianceData(allianceName, null);
            }

        });
    }
    public void showInfoDialog() {
        String title = getString(R.string.invalid_input);
        String message =  getString(R.string.the_name_you_entered_is_not_allowed);

        new BkAlertDialog.Builder(activity())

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
