/*
 * Shows an alliance's members in a ListView sorted by points or by name, with a SwitchView
 * choosing the order, and opens a member's profile on tap. The alliance comes from the "alliance"
 * argument. setupMembers and onSwitch sort its member list in place and set a fresh MemberAdapter.
 * When the viewer belongs to that alliance and may send mass mail, a header row opens
 * AllianceMemberSelectionController with the alliance and the current sort option.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.AllianceMemberSelectionController;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.util.PermissionUtils;
import com.dorrefen.bk.view.SwitchView;
import com.dorrefen.bk.view.items.IconTextIconItem;

public class AllianceMemberController extends Controller implements SwitchView.OnSwitchListener {
    private Alliance alliance;
    private ListView list;
    /**
     * Holds the view id of the selected switch option: R.id.points means sort by points, and any
     * other id means sort by name.
     */
    private Integer sortOption;
    private IconTextIconItem massmailActionItem;

    @Override
    public void onCreate() {
        super.onCreate();
        this.setTitle(R.string.members);
        // Defaults to sorting by points before the view exists.
        sortOption = R.id.points;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.controller_alliance_members, null);
        SwitchView switcher = (SwitchView) view.findViewById(R.id.switch_view);
        // The controller itself receives the onSwitch calls.
        switcher.setOnSwitchListener(this);
        return view;
    }

    public void onViewCreated() {
        super.onViewCreated();
        this.alliance = (Alliance) this.getArguments().getSerializable("alliance");

        list = (ListView) this.getView().findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int index, long arg) {
                // Rows are identified by the member id that MemberAdapter stores as the tag, not
                // by index, because header rows shift the positions the list reports.
                Integer playerPk = (Integer) v.getTag();
                // header views carry no player id
                if (playerPk != null) {
                    onShowProfile(playerPk);
                }
            }
        });
        boolean haveAlliance = Session.current.player.hasAlliance();
        boolean isOwnAlliance = false;
        boolean havePermission = false;
        if (haveAlliance) {
            isOwnAlliance = Session.current.player.getAlliance().getId() == alliance.getId();
            // A permission value of -1 grants everything; otherwise the mass-mail bit must be set
            // in the mask, so any value containing that bit passes.
            havePermission = Session.current.player.alliancePermission == -1
                    || (Session.current.player.alliancePermission & AlliancePermissions.PERMISSION_MASS_MAIL
                            .getValue()) > 0;
        }

        // Header views are added here, before setupMembers sets the adapter; on older platform
        // versions ListView rejects addHeaderView once an adapter is set.
        if (haveAlliance && isOwnAlliance && havePermission) {
            massmailActionItem = new IconTextIconItem(this.getContext());
            massmailActionItem.setLabel(this.getContext().getString(R.string.send_mass_mail));
            massmailActionItem.setBackgroundResource(R.drawable.ui_item_background_single);
            massmailActionItem.removeRightIcon();
            massmailActionItem.setIcon(R.drawable.button_messages);

            massmailActionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMemberSelect();
                }
            });

            list.addHeaderView(massmailActionItem);
            // Empty spacer, listview_header_margin high, that separates the mass-mail row from the
            // member rows.
            TextView tv = new TextView(this.getContext());
            tv.setHeight(this.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.listview_header_margin));
            list.addHeaderView(tv);
        }
        list.setHeaderDividersEnabled(false);

        this.setupMembers();
    }

    /**
     * Sorting changes the alliance's own member list in place, so the new adapter wraps that same
     * list object in its new order.
     */
    public void setupMembers() {
        if (sortOption == R.id.points) {
            this.alliance.getMembers().sortByPoints();
        } else {
            this.alliance.getMembers().sortBy(getContext(), Players.Sorting.NAME);
        }

        ListAdapter adapter = new MemberAdapter(getContext(), this.alliance.getMembers());
        list.setAdapter(adapter);

        SwitchView switchView = (SwitchView) findViewById(R.id.switch_view);
        // Marks the points option in the switch after the list is rebuilt.
        switchView.select(R.id.points);
    }

    @Override
    public void refresh() {
        super.refresh();
        this.runOnUiThread(new Runnable() {
            public void run() {
                // After the base refresh, re-sorts the members and rebuilds the adapter on the UI
                // thread.
                setupMembers();
            }
        });
    }

    public void onShowProfile(int playerId) {
        Bundle data = new Bundle();
        data.putInt("playerId", playerId);

        this.getParentController().openController(ExternPlayerProfileController.class, data);
    }

    /**
     * Forwards the alliance and the current sortOption, so the selection screen receives the order
     * last chosen here.
     */
    public void onMemberSelect() {
        Bundle args = new Bundle();
        args.putSerializable("alliance", alliance);
        args.putInt("sortOption", sortOption);
        getParentController().openController(AllianceMemberSelectionController.class, args);
    }

    public void onSwitch(View view) {
        // The tapped option's view id becomes the sort option, so onMemberSelect forwards the
        // latest choice.
        sortOption = view.getId();
        if (sortOption == R.id.points) {
            this.alliance.getMembers().sortByPoints();
        } else {
            this.alliance.getMembers().sortBy(getContext(), Players.Sorting.NAME);
        }

        ListView list = (ListView) this.getView().findViewById(R.id.list);

        ListAdapter adapter = new MemberAdapter(this.getContext(), this.alliance.getMembers());
        list.setAdapter(adapter);
    }

    public static class MemberAdapter extends BaseAdapter {
        /**
         * Four background shapes, one for each position class, reported through getViewTypeCount.
         */
        private static final int VIEW_TYPES = 4;

        private static final int TOP = 0;
        private static final int MID = 1;
        private static final int BOT = 2;
        private static final int SINGLE = 3;

        private final Context context;
        private final Players<PublicPlayer> members;

        public MemberAdapter(Context context, Players<PublicPlayer> members) {
            this.context = context;
            this.members = members;
        }

        /**
         * The background is set only when a row is first inflated. Reuse is safe because ListView
         * passes back a convertView only of the same view type, and getViewTypeCount reports all
         * four types.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.view_member_item, parent, false);

                int type = getItemViewType(position);
                switch (type) {
                case TOP:
                    view.setBackgroundResource(R.drawable.ui_item_background_top);
                    break;
                case MID:
                    view.setBackgroundResource(R.drawable.ui_item_background_mid);
                    break;
                case BOT:
                    view.setBackgroundResource(R.drawable.ui_item_background_bot);
                    break;
                case SINGLE:
                    view.setBackgroundResource(R.drawable.ui_item_background_single);
                    break;
                }
            }

            PublicPlayer member = this.members.get(position);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView label = (TextView) view.findViewById(R.id.label);
            TextView sub = (TextView) view.findViewById(R.id.sub);

            label.setText(member.nick);
            sub.setText(member.points + " " + context.getString(R.string.points));
            icon.setImageResource(PermissionUtils.getPermissionPictureResource(member.alliancePermission));
            // onItemClick reads this tag to open the member's profile.
            view.setTag(member.id);

            return view;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int pos) {
            return this.members.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // Uses the member's id as the item id.
            return this.members.get(position).id;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPES;
        }

        /**
         * Picks the background shape from the position. With three members, rows 0, 1 and 2 get
         * TOP, MID and BOT; a lone member is both first and last, so it gets SINGLE.
         */
        @Override
        public int getItemViewType(int position) {
            boolean isTop = (position == 0);
            boolean isBot = position == members.size() - 1;

            int viewType = MID;
            if (isTop && isBot) {
                viewType = SINGLE;
            } else if (isTop) {
                viewType = TOP;
            } else if (isBot) {
                viewType = BOT;
            }

            return viewType;
        }

    }

}
