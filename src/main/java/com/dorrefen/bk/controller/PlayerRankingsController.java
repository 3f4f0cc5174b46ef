/*
 * Shows a paged ranking list centred on the player passed in the "player" argument. It fetches
 * windows of ranks from Session.current.showRanking and merges them into one growing list.
 * onCreate sets the first window and requests it, and getPrevious and getNext move startPosition
 * and endPosition before requesting again with a direction flag. Each response is merged on the UI
 * thread: it is prepended for PREVIOUS and appended otherwise. The whole list is then bound to a
 * new RankingAdapter, the header and footer buttons are updated and the list scrolls to keep the
 * user's place. Tapping a row opens that player's profile.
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
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the player rankings list.
 * <p/>
 * It provides a scroll list of players, loaded page by page around a central player.
 */
public class PlayerRankingsController extends RankingsController {

    /**
     * List of all downloaded players
     */
    private List<Player> allPlayers;

    /**
     * Player which should be centered in the view (set as a bundle paramter)
     */
    private com.dorrefen.bk.model.Player          centralPlayer;

    /**
     * Reads the centred player and picks the first window. Ranks near the top start at 1, so the
     * window never begins below rank 1; otherwise it spans HALF_NUMBER_ITEMS_PER_REQUEST ranks
     * either side. For example, if the half size were 10, rank 50 gives 40 to 60, while rank 7
     * gives 1 to NUMBER_ITEMS_PER_REQUEST. The "player" argument must be present, or reading its
     * rank throws.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.centralPlayer = (com.dorrefen.bk.model.Player) this.getArguments().getSerializable("player");
        if (this.centralPlayer.rank <= HALF_NUMBER_ITEMS_PER_REQUEST) {
            this.startPosition = 1;
            this.endPosition = NUMBER_ITEMS_PER_REQUEST;
        } else {
            this.startPosition = this.centralPlayer.rank - HALF_NUMBER_ITEMS_PER_REQUEST;
            this.endPosition = this.centralPlayer.rank + HALF_NUMBER_ITEMS_PER_REQUEST;
        }
        // allPlayers must exist before getRankings runs, because the response callback adds to it
        // and treats null as a destroyed controller.
        this.allPlayers = new ArrayList<Player>();
        this.getRankings(INIT);
    }

    /**
     * Detaches the adapter and click listener and clears allPlayers, so a network response that
     * arrives later sees the null list and returns without touching the view.
     */
    @Override
    public void onDestroy() {
        ListView list = (ListView) this.getView().findViewById(R.id.list);
        list.setAdapter(null);
        list.setOnItemClickListener(null);
        this.allPlayers = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The switch view is not used for the player rankings
        SwitchView switchView = (SwitchView) this.findViewById(R.id.switch_view);
        switchView.setVisibility(View.GONE);

    }

    /**
     * Opens the player search screen through the parent controller with an empty argument bundle.
     */
    @Override
    protected void onOpenSearch() {
        Bundle b = new Bundle();
        this.getParentController().openController(PlayerSearchController.class, b);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * Opens the external profile for the tapped player, passing only its id under "playerId"; the
     * click listener set in getRankings calls this with the row's tag.
     */
    public void onShowProfile(Player player) {
        Bundle b = new Bundle();
        b.putInt("playerId", player.id);
        this.getParentController().openController(ExternPlayerProfileController.class, b);
    }

    /**
     * Issues a new call to the server, which gets a list of players
     */
    @Override
    protected void getRankings(final int direction) {
        // Fetches the current startPosition to endPosition window off the UI thread. The direction
        // (INIT, PREVIOUS or NEXT) decides where the rows are merged and where the list scrolls
        // afterwards. The window fields are read when doNetwork runs, so they must be set before
        // this call, as getPrevious and getNext do.
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
            List<Player> result;

            @Override
            public void doNetwork() throws NetworkException, NetworkError {
                this.result = Session.current.showRanking(PlayerRankingsController.this.startPosition,
                                                                                   PlayerRankingsController.this.endPosition);
            }

            @Override
            public void onPostExecute() {
                // The list and views are changed only on the UI thread, which Android requires for
                // view updates; the merge also happens there, so allPlayers does not change while
                // the adapter reads it.
                PlayerRankingsController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Add the downloaded list to the list containing all players
                        if (PlayerRankingsController.this.allPlayers == null) { return; }

                        // An empty page adds nothing and leaves the list, buttons and scroll
                        // position as they were. Previous pages go in front, so the new rows sit
                        // above the rows already shown.
                        if (result.size() > 0) {
                            if (direction == PlayerRankingsController.this.PREVIOUS) {
                                PlayerRankingsController.this.allPlayers.addAll(0, result);
                            } else {
                                PlayerRankingsController.this.allPlayers.addAll(result);
                            }
                        }

                        // check if we have viewable items
                        if (result.size() > 0) {
                            // Create the adapter and setup the listview
                            ListView list = (ListView) PlayerRankingsController.this.getView().findViewById(R.id.list);

                            // The listener reads the Player that RankingAdapter.getView stores as
                            // each row's tag.
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    Player player = (Player) arg1.getTag();
                                    PlayerRankingsController.this.onShowProfile(player);
                                }
                            });
                            // allPlayers is non-empty here, which setTopAndBottomButton needs for
                            // its first and last lookups.
                            PlayerRankingsController.this.setTopAndBottomButton(PlayerRankingsController.this.allPlayers);

                            // A new adapter over the whole merged list is set on every load; both
                            // ids are passed so the own player and the centred player can be
                            // coloured.
                            ListAdapter adapter = new RankingAdapter(PlayerRankingsController.this.getContext(),
                                                                         PlayerRankingsController.this.allPlayers,
                                                                         PlayerRankingsController.this.centralPlayer.id,
                                                                         Session.current.player.id);
                            list.setAdapter(adapter);
                            // INIT scrolls to the centred player's index. For PREVIOUS,
                            // scrollIndex holds the old size, so size - scrollIndex - 1 is the
                            // last newly prepended row: 20 old rows plus 15 new gives 35 - 20 - 1
                            // = 14. For NEXT, scrollIndex is the index of the first appended row.
                            if (direction == PlayerRankingsController.this.INIT) {
                                PlayerRankingsController.this.scrollListToPosition(PlayerRankingsController.this.findCentralPlayer());
                            } else if (direction == PlayerRankingsController.this.PREVIOUS) {
                                PlayerRankingsController.this.scrollListToPosition(PlayerRankingsController.this.allPlayers.size()
                                                                                   - PlayerRankingsController.this.scrollIndex
                                                                                   - 1);
                            } else if (direction == PlayerRankingsController.this.NEXT) {
                                PlayerRankingsController.this.scrollListToPosition(PlayerRankingsController.this.scrollIndex);
                            }
                        } // check if we have viewable items
                    }
                });

            }
        });
    }

    /**
     * Linear search by id. Returns 0 when the centred player is not in the loaded list, so the
     * list then scrolls to the top.
     */
    public int findCentralPlayer() {
        for (int i = 0; i < this.allPlayers.size(); i++) {
            Player player = this.allPlayers.get(i);
            if (player.id == this.centralPlayer.id) { return i; }
        }
        return 0;
    }

    /**
     * Returns the index of the first player with that rank, which getNext uses to count tied
     * players at the end of the list; returns 0 if none matches.
     */
    public int findFirstPlayerWithRank(int rank) {
        for (int i = 0; i < this.allPlayers.size(); i++) {
            Player player = this.allPlayers.get(i);
            if (player.rank == rank) { return i; }
        }
        return 0;
    }

    /**
     * Set the top and bottom buttons. If we're at the beginning or end of the list, then we do not add them
     * 
     * @param players
     */
    public void setTopAndBottomButton(List<Player> players) {
        // players must not be empty, or get(size - 1) throws.
        Player lastPlayer = players.get(players.size() - 1);
        Integer firstRank = players.get(0).rank;

        ListView list = (ListView) this.findViewById(R.id.list);
        // The header count guard keeps the top button from being added twice across repeated
        // loads. The button is removed once rank 1 is loaded, since nothing lies above it.
        if ((list.getHeaderViewsCount() == 0) && (firstRank > 1)) {
            list.addHeaderView(this.topItem);
        } else if (firstRank == 1) {
            list.removeHeaderView(this.topItem);
        }

        // The bottom button stays while the last loaded player has points. A last player with zero
        // points is taken as the end of the list, and the footer is removed.
        if ((list.getFooterViewsCount() == 0) && (lastPlayer.points > 0)) {
            list.addFooterView(this.bottomItem);
        } else if (lastPlayer.points == 0) {
            list.removeFooterView(this.bottomItem);
        }
    }

    /**
     * This method requests previous rankings from the server.
     */
    @Override
    protected void getPrevious() {
        // scrollIndex records the size before the fetch, so the callback can find the boundary
        // between the new and old rows.
        this.scrollIndex = this.allPlayers.size();

        // ------ Set the positions correctly before requesting the rankings
        Player firstPlayer = this.allPlayers.get(0);

        // On the first press at this first rank, the page ends just before that rank. On repeated
        // presses from the same reference, the window moves back one page minus one.
        if (this.referencedPosition != firstPlayer.rank - 1) {
            // With a first loaded rank of 41, the new window ends at 40 and referencedPosition
            // becomes 41.
            this.endPosition = firstPlayer.rank - 1;
            this.referencedPosition = firstPlayer.rank;
        } else {
            this.endPosition = this.endPosition - (NUMBER_ITEMS_PER_REQUEST - 1);
        }

        // The start lies one page minus one before the end and is clamped to 1. For example, with
        // an end of 5 and any page size larger than five, the computed start would fall below 1,
        // so it becomes 1.
        this.startPosition = this.endPosition - (NUMBER_ITEMS_PER_REQUEST - 1);
        if (this.startPosition < 1) {
            this.startPosition = 1;
        }

        this.getRankings(PREVIOUS);
    }

    /**
     * This method requests next rankings from the server.
     */
    @Override
    protected void getNext() {
        // Saved so the callback can scroll to the first appended row, whose index equals the old
        // size.
        this.scrollIndex = this.allPlayers.size();

        // ------ Set the positions correctly before requesting the rankings
        Player lastPlayer = this.allPlayers.get(this.allPlayers.size() - 1);

        // Because of 'same rank' if will look for the first player that has the same rank
        Integer firstIndexWithRank = this.findFirstPlayerWithRank(lastPlayer.rank);
        // We add to the last rank the number of players that have the same rank
        Integer lastRank = lastPlayer.rank + (this.allPlayers.size() - firstIndexWithRank);

        // If the referencedPosition is not the same as the last Rank
        // then the user clicked the next button for the first time at this position
        if (this.referencedPosition != lastRank) {
            // lastRank is the first position after the tied players at the end of the list. With
            // ten players where indexes 7 to 9 share rank 21, lastRank is 21 + (10 - 7) = 24, so
            // the next page starts at 24 and referencedPosition remembers it.
            this.startPosition = lastRank;
            this.referencedPosition = lastRank;
        } else {
            // On a repeated press from the same reference, the start moves forward by one page
            // minus one.
            this.startPosition = this.startPosition + (NUMBER_ITEMS_PER_REQUEST - 1);
        }

        // The window spans NUMBER_ITEMS_PER_REQUEST positions, the start included.
        this.endPosition = this.startPosition + (NUMBER_ITEMS_PER_REQUEST - 1);
        this.getRankings(NEXT);
    }

    /**
     * Row data for one ranking entry, as returned by showRanking and shown by RankingAdapter.
     */
    public static class Player {
        public String nick;
        public int rank;
        public int points;
        public int id;
    }

    /**
     * Binds allPlayers to rows. The first row uses the top layout, the last row the bottom layout
     * and the rest the middle one, and each label is coloured for the own player or the centred
     * player.
     */
    public static class RankingAdapter extends BaseAdapter {
        // ===========================================================
        // Constants
        // ===========================================================

        private static final int TOP        = 0;
        private static final int MID        = 1;
        private static final int BOT        = 2;

        /**
         * Must match the number of distinct values getItemViewType returns, so ListView recycles a
         * row only into a position of the same layout.
         */
        private static final int VIEW_TYPES = 3;

        // ===========================================================
        // Fields
        // ===========================================================

        private final Context            context;
        private final List<Player>       players;
        /**
         * Both ids are unboxed in getView's comparisons, so they must not be null.
         */
        private final Integer            centralPlayerId;
        private final Integer            ownPlayerId;

        // ===========================================================
        // Constructors
        // ===========================================================

        public RankingAdapter(Context context, List<Player> players, Integer centralId, Integer playerId) {
            super();
            this.context = context;
            this.players = players;
            this.centralPlayerId = centralId;
            this.ownPlayerId = playerId;
        }

        // ===========================================================
        // Methods for/from SuperClass/Interfaces
        // ===========================================================

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A recycled row is reused as it is: ListView hands back only rows of the same view
            // type, so its layout and background already fit this position. The top and bottom
            // layouts put the background on their report child, while the middle layout puts it on
            // the row itself.
            if (row == null) {

                int viewType = this.getItemViewType(position);
                switch (viewType) {
                    case TOP:
                        row = LayoutInflater.from(this.context).inflate(R.layout.view_ranking_item_top, parent, false);
                        row.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_top);
                        break;
                    case MID:
                        row = LayoutInflater.from(this.context).inflate(R.layout.view_ranking_item, parent, false);
                        row.setBackgroundResource(R.drawable.ui_item_background_mid);
                        break;
                    case BOT:
                        row = LayoutInflater.from(this.context).inflate(R.layout.view_ranking_item_bottom, parent, false);
                        row.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_bot);
                        break;
                    default:
                        break;
                }
            }

            Player player = this.players.get(position);

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            TextView label = (TextView) row.findViewById(R.id.label);
            TextView sub = (TextView) row.findViewById(R.id.sub);
            icon.setVisibility(View.GONE);
            label.setText(player.rank + ". " + player.nick);
            sub.setText(player.points + " " + this.context.getString(R.string.points));
            // Green is checked first, so when the own player is also the centred player the label
            // is green.
            if (player.id == this.ownPlayerId) {
                label.setTextColor(this.context.getResources().getColor(R.color.darkgreen));
            } else if (player.id == this.centralPlayerId) {
                label.setTextColor(this.context.getResources().getColor(R.color.red));
            } else {
                label.setTextColor(this.context.getResources().getColor(R.color.text_black));
            }
            // The tag carries the Player to the click listener set in getRankings.
            row.setTag(player);
            return (row);
        }

        public int getCount() {
            return (this.players.size());
        }

        public Object getItem(int index) {
            return (this.players.get(index));
        }

        public long getItemId(int position) {
            return (this.players.get(position).id);
        }
        

        @Override
        public int getItemViewType(int position) {
            // A list with one player yields TOP, since the first-row check comes before the
            // last-row check.
            boolean isFirstItem = position == 0;
            boolean isLastItem = position == this.players.size() - 1;

            int type = TOP;

            if (isFirstItem) {
                type = TOP;
            } else {
                type = isLastItem ? BOT : MID;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPES;
        }

    }
}
