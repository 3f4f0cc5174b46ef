/*
 * Shows an alliance's members as a checklist so the player can pick who gets a group message.
 * onViewCreated sorts the members from the "alliance" argument, adds four header rows (a
 * write-message action, a spacer, a select/deselect-all toggle and a second spacer), then attaches
 * MemberAdapter, which starts with every member selected. Selection lives in each PublicPlayer's
 * isSelected flag. Row taps and the toggle flip that flag and update any visible check icon, and
 * getView redraws every other row from the flag. Sending collects the flagged members and hands
 * them to SendMassmailController through the parent controller.
 */
package com.dorrefen.bk.controller.modal;

import android.content.Context;
import android.content.DialogInterface;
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
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.util.PermissionUtils;
import com.dorrefen.bk.view.SwitchView;
import com.dorrefen.bk.view.items.IconTextIconItem;
import com.dorrefen.bk.view.items.SimpleButtonItem;

public class AllianceMemberSelectionController extends Controller {

    private ListView list;
    /**
     * True while the toggle button reads deselect-all. It starts true because MemberAdapter marks
     * every member selected, and onDeselectMembers flips it after each press.
     */
    private boolean deselectMode;
    /**
     * Header toggle whose label onDeselectMembers swaps between deselect-all and select-all.
     */
    private SimpleButtonItem deselect;

    @Override
    public void onCreate() {
        super.onCreate();
        this.setTitle(R.string.select_members);

        deselectMode = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.controller_alliance_members, null);
        SwitchView switchView = (SwitchView) view.findViewById(R.id.switch_view);
        // The shared members layout carries a switch this screen does not use; 8 is View.GONE, so
        // it takes no space.
        switchView.setVisibility(8);
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        Bundle args = getArguments();
        Alliance alliance = (Alliance) args.getSerializable("alliance");
        // getInt yields 0 when the key is absent. Only the points option sorts by points; any
        // other value sorts by name. Sorting happens before the adapter is built.
        Integer sortOption = args.getInt("sortOption");
        if (sortOption == R.id.points) {
            alliance.getMembers().sortByPoints();
        } else {
            alliance.getMembers().sortBy(getContext(), Players.Sorting.NAME);
        }
        list = (ListView) getView().findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header rows added below, which handle their own clicks, so
                // taps on them are ignored here.
                if (position < list.getHeaderViewsCount()) {
                    return;
                }
                // The list's adapter wraps MemberAdapter together with the headers, so the same
                // position indexes the member directly. The flag and the check icon are flipped
                // together so the row matches what getView would draw.
                boolean isSelected = ((PublicPlayer) list.getAdapter().getItem(position)).isSelected;
                if (isSelected) {
                    view.findViewById(R.id.right_icon).setVisibility(View.INVISIBLE);
                    ((PublicPlayer) list.getAdapter().getItem(position)).isSelected = false;
                } else {
                    view.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                    ((PublicPlayer) list.getAdapter().getItem(position)).isSelected = true;
                }
            }
        });


        IconTextIconItem massmailActionItem = new IconTextIconItem(getContext());
        massmailActionItem.setLabel(getContext().getString(R.string.write_message));
        massmailActionItem.setBackgroundResource(R.drawable.ui_item_background_single);
        massmailActionItem.removeRightIcon();
        massmailActionItem.setIcon(R.drawable.button_messages);
        massmailActionItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onSendMassmailView();
            }
        });
        // All headers are added before setAdapter, so the list wraps MemberAdapter in a
        // header-aware adapter. With four headers, member positions start at 4.
        list.addHeaderView(massmailActionItem);

        TextView divider = new TextView(getContext());
        divider.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.listview_header_margin));
        list.addHeaderView(divider);

        deselect = new SimpleButtonItem(getContext());
        deselect.setLabel(getContext().getString(R.string.deselect_all_members));

        deselect.setBackgroundResource(R.drawable.ui_item_background_single);
        deselect.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onDeselectMembers();
            }
        });

        list.addHeaderView(deselect);

        TextView dividerSecond = new TextView(getContext());
        dividerSecond.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.listview_header_margin));
        list.addHeaderView(dividerSecond);
        // Suppresses separators after the header rows, so only the spacer TextViews separate them.
        list.setHeaderDividersEnabled(false);

        ListAdapter adapter = new MemberAdapter(getContext(), alliance.getMembers());
        list.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    public void showInfoDialog() {
        String title = getString(R.string.select_members);
        String message =  getString(R.string.please_select_at_least_one_member);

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


    /**
     * Scans from the first member position to the end and collects members whose flag is set. An
     * empty result only shows the at-least-one-member dialog; otherwise the chosen members go as
     * "members" to SendMassmailController via the parent controller.
     */
    public void onSendMassmailView() {
        Players<PublicPlayer> selectedMembers = new Players<PublicPlayer>();

        ListAdapter adapter = (ListAdapter) list.getAdapter();
        int count = list.getCount();
        int headerViews = list.getHeaderViewsCount();
        for (int i = headerViews; i < count; i++) {
            if (((PublicPlayer) adapter.getItem(i)).isSelected) {
                selectedMembers.add(((PublicPlayer) adapter.getItem(i)));
            }
        }

        if (selectedMembers.isEmpty()) {
            showInfoDialog();
        } else {
            Bundle arguments = new Bundle();
            arguments.putSerializable("members", selectedMembers);
            getParentController().openController(SendMassmailController.class, arguments);
        }

    }

    /**
     * Sets every member's flag in one direction and flips the toggle. With deselectMode true, all
     * flags become false and the label switches to select-all, so the next press selects everyone
     * again.
     */
    public void onDeselectMembers() {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        int count = list.getCount();
        int headerViews = list.getHeaderViewsCount();

        if (deselectMode) {
            deselect.setLabel(getContext().getString(R.string.select_all_members));
        } else {
            deselect.setLabel(getContext().getString(R.string.deselect_all_members));
        }

        for (int i = headerViews; i < count; i++) {
            // Only on-screen rows exist as children, indexed from the first visible position: with
            // first visible 6, position 8 is child 2. Off-screen positions give null and are
            // redrawn from the flag by getView when they scroll in.
            View child = list.getChildAt(i - list.getFirstVisiblePosition());
            if (child != null) {
                if (deselectMode) {
                    child.findViewById(R.id.right_icon).setVisibility(View.INVISIBLE);
                } else {
                    child.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                }
            }
            ((PublicPlayer) adapter.getItem(i)).isSelected = !deselectMode;
        }
        // Same as plain negation, so the next press does the opposite bulk action.
        deselectMode = !deselectMode ? true : false;
    }

    /**
     * Draws each member with nick, points, a permission icon and a check icon that shows
     * isSelected. It picks a top, middle, bottom or single background from the row's position.
     */
    public static class MemberAdapter extends BaseAdapter {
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

            // Every member starts selected, which is why deselectMode starts true in the
            // controller.
            for (PublicPlayer player : members) {
                player.isSelected = true;
            }
        }

        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_member_item, parent, false);

                // The background is set only when a row is first inflated. Recycling keeps it
                // correct because getItemViewType and getViewTypeCount make the list reuse a view
                // only for a position of the same type.
                switch (getItemViewType(position)) {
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
            PublicPlayer member = members.get(position);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView primary = (TextView) view.findViewById(R.id.label);
            TextView secondary = (TextView) view.findViewById(R.id.sub);
            ImageView rightIcon = (ImageView) view.findViewById(R.id.right_icon);

            primary.setText(member.nick);
            secondary.setText(member.points + " " + context.getString(R.string.points));
            icon.setImageResource(PermissionUtils.getPermissionPictureResource(member.alliancePermission));
            rightIcon.setImageResource(R.drawable.confirmation_icon);

            // Drawn from the flag on every bind, so a recycled view never keeps another member's
            // tick. 8 is GONE and 0 is VISIBLE.
            if (!member.isSelected) {
                rightIcon.setVisibility(8);
            } else {
                rightIcon.setVisibility(0);
            }

            return view;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return members.get(position).id;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 members, position 0 is TOP, 1 is MID and 2 is BOT. With one member, position
            // 0 is both first and last and becomes SINGLE.
            boolean top = position == 0;
            boolean bot = position == (members.size() - 1);

            int result = MID;
            if (top && bot) {
                result = SINGLE;
            } else if (top) {
                result = TOP;
            } else if (bot) {
                result = BOT;
            }
            return result;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the four type constants 0 to 3, since the list sizes its recycling pools
            // from this count.
            return VIEW_TYPES;
        }

        public Players getItems() {
            return members;
        }
    }

}
