/*
 * Runs a player search screen built on SearchController. Each query first clears the shown
 * results. Queries under three characters then show an info dialog; longer ones are searched
 * through Session.current.searchForPlayer in a network task. Results replace the players field on
 * the UI thread, a new ViewableArrayAdapter is set and setUpList is called. Rows carry the player
 * id as their tag, which onItemClick passes to onShowProfile to open the external profile.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.SearchController;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;

public class PlayerSearchController extends SearchController {

    /**
     * Holds the current search results. It is replaced on each successful search, and the
     * adapter's count, item and view methods read this field directly rather than ArrayAdapter's
     * own storage.
     */
    private Players<Player> players = new Players<Player>();

    @Override
    public void onCreate() {
        super.onCreate();
        this.setTitle(R.string.search_player);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View view = super.onCreateView(inflater, parent);
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        this.setHint(R.string.search_player);
        // Starts with an adapter over the empty list, so the view has one before any search.
        this.setAdapter(new ViewableArrayAdapter(this.getContext(), R.layout.view_search_item, this.players));
    }

    @Override
    protected void requestData(String query) {
        // Clearing is posted to the UI thread because the adapter reads this list while binding
        // rows.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerSearchController.this.players.clear();
                PlayerSearchController.this.setAdapter(new ViewableArrayAdapter(PlayerSearchController.this.getContext(),
                                                                                R.layout.view_search_item,
                                                                                PlayerSearchController.this.players));
            }
        });

        // Queries shorter than three characters are not sent
        if (query.length() < 3) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInfoDialog();
                }
            });
        } else {

            // The search call runs in doNetwork, off the UI thread, and its result reaches the
            // views only through runOnUiThread.
            AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
                @Override
                public void doNetwork() throws NetworkException, NetworkError {
                    // The field is replaced on the UI thread. The adapter that follows reads the
                    // new instance.
                    final Players<Player> result = Session.current.searchForPlayer(query);
                    PlayerSearchController.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replacing the field rather than filling the old list means the clear
                            // posted earlier cannot empty the new results.
                            PlayerSearchController.this.players = result;
                            PlayerSearchController.this.setAdapter(new ViewableArrayAdapter(PlayerSearchController.this.getContext(),
                                                                                            R.layout.view_search_item,
                                                                                            PlayerSearchController.this.players));

                            PlayerSearchController.this.setUpList();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onItemClick(View view) {
        // The tag is the Integer id set in getView; it is unboxed for onShowProfile.
        this.onShowProfile((Integer) view.getTag());
    }

    /**
     * ViewableArray Adapater. Different background resources, depending on the current view type
     * 
     */
    private class ViewableArrayAdapter extends ArrayAdapter<Player> {
        private final int     layoutResId;
        private final Context context;

        // ===========================================================
        // Constants
        // ===========================================================

        private static final int TOP        = 0;
        private static final int MID        = 1;
        private static final int BOT        = 2;
        private static final int SINGLE     = 3;

        /**
         * Four types, so rows are recycled only into a position with the same background; this
         * must match the values getItemViewType returns.
         */
        private static final int VIEW_TYPES = 4;

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPES;
        }

        @Override
        public int getItemViewType(int position) {
            // Counts come from the outer players field. With one result, position 0 is SINGLE;
            // with three results, positions 0, 1 and 2 are TOP, MID and BOT.
            boolean isFirstItem = position == 0;
            boolean isLastItem = position == PlayerSearchController.this.players.size() - 1;
            boolean onlyvisibleItem = isFirstItem && isLastItem;

            int type = TOP;

            if (onlyvisibleItem) {
                type = SINGLE;
            } else if (!isFirstItem) {
                type = isLastItem ? BOT : MID;
            }
            return type;
        }

        public ViewableArrayAdapter(Context context, int textViewResourceId, Players objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.layoutResId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // Every type is inflated from the same layout and differs only in its background; a
            // recycled row already has the background of its type.
            if (row == null) {
                int viewType = this.getItemViewType(position);
                switch (viewType) {
                    case TOP:
                        row = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
                        row.setBackgroundResource(R.drawable.ui_item_background_top);
                        break;
                    case MID:
                        row = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
                        row.setBackgroundResource(R.drawable.ui_item_background_mid);
                        break;
                    case BOT:
                        row = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
                        row.setBackgroundResource(R.drawable.ui_item_background_bot);
                        break;
                    case SINGLE:
                        row = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
                        row.setBackgroundResource(R.drawable.ui_item_background_single);
                        break;
                    default:
                        break;
                }
            }

            Player player = PlayerSearchController.this.players.get(position);

            TextView label = (TextView) row.findViewById(R.id.search_item_text);
            TextView sub = (TextView) row.findViewById(R.id.search_item_sub);

            label.setText(player.rank + ". " + player.nick);
            sub.setText(player.points + " " + PlayerSearchController.this.getString(R.string.points));

            // The id is stored instead of the Player so onItemClick can cast the tag to Integer.
            row.setTag(player.id);

            return (row);
        }

        @Override
        public int getCount() {
            return PlayerSearchController.this.players.size();
        }

        @Override
        public Player getItem(int position) {

            return PlayerSearchController.this.players.get(position);

        }

        @Override
        public long getItemId(int position) {
            Player player = PlayerSearchController.this.players.get(position);
            return player.id;
        }
    }

    /**
     * Opens the external profile with the id under "playerId", the same key the rankings screen
     * uses.
     */
    public void onShowProfile(int playerId) {
        Bundle b = new Bundle();
        b.putInt("playerId", playerId);
        this.getParentController().openController(ExternPlayerProfileController.class, b);
    }
}
