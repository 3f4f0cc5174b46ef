/*
 * Shows a paged list of alliance rankings centred on one alliance, switchable between a points
 * ordering and an average ordering. Each ordering keeps its own cached list. getPrevious and
 * getNext compute an inclusive rank window in the inherited startPosition and endPosition, then
 * getRankings fetches that window off the UI thread and inserts the page at the front or the end
 * of the matching cache. After each change a new RankingAdapter is built over the cache, and
 * clicking a row opens that alliance's profile through the row's tag. The switch flips averageMode
 * and then either redisplays the cache or starts a first fetch around the central alliance.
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
import com.dorrefen.bk.controller.modal.AllianceProfileController;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.view.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class AllianceRankingsController extends RankingsController implements SwitchView.OnSwitchListener {

    /**
     * Alliance the rankings are centred on, read from the "alliance" argument in onCreate. Its id
     * is highlighted red and its rank seeds the first window, so it must be set before any fetch
     * or setup call.
     */
    private com.dorrefen.bk.model.alliance.Alliance centralAlliance;

    /**
     * Rows loaded so far in points order, kept in rank order: PREVIOUS pages go in front, INIT and
     * NEXT pages at the end.
     */
    private final List<Alliance> allAlliances = new ArrayList<Alliance>();

    /**
     * Same cache for the average ordering. The two lists fill independently, so switching back
     * redisplays already loaded rows without a request.
     */
    private final List<Alliance> averageAlliances = new ArrayList<Alliance>();

    /**
     * True while the average ordering is shown; it picks the cache, the rank field and the label
     * format used by every method here.
     */
    private boolean averageMode;


    @Override
    public void onCreate() {
        super.onCreate();
        centralAlliance = (com.dorrefen.bk.model.alliance.Alliance) getArguments().getSerializable("alliance");
        // Starts in points mode, matching the points button selected in onViewCreated.
        averageMode = false;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        SwitchView switchView = (SwitchView) findViewById(R.id.switch_view);
        switchView.setOnSwitchListener(this);
        switchView.select(R.id.points);

        ListView list = (ListView) getView().findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's Alliance comes from the tag set in RankingAdapter.getView rather than
                // from position, which would also count any header view.
                Alliance selectedItem = (Alliance) view.getTag();
                onShowProfile(selectedItem);
            }
        });


    }

    @Override
    protected void onOpenSearch() {
        Bundle bundle = new Bundle();
        // The search screen is opened with empty arguments.
        getParentController().openController(AllianceSearchController.class, bundle);
    }

    public void onShowProfile(Alliance alliance) {
        Bundle args = new Bundle();
        // The profile screen receives only the alliance id.
        args.putInt("allianceId", alliance.id);

        getParentController().openController(AllianceProfileController.class, args);
    }

    @Override
    protected void getRankings(final int type) {
        // The mode is captured at request time, so the page goes into the cache it was fetched for
        // even if the user switches before it returns.
        final boolean requestAverageMode = averageMode;
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

            // Page filled by doNetwork and read in onPostExecute.
            List<Alliance> alliances;

            public void doNetwork() throws NetworkException, NetworkError {

                // This runs off the UI thread and only fetches. The shared lists and the adapter
                // are updated afterwards in onPostExecute on the UI thread.
                alliances = Session.current.showAllianceRanking(startPosition, endPosition, requestAverageMode);
            }

            @Override
            public void onPostExecute() {

                runOnUiThread(new Runnable() {

                    public void run() {
                        // An empty page leaves the cache untouched. Then only the footer is
                        // dropped for NEXT.
                        if (alliances.size() > 0) {
                            // PREVIOUS pages hold lower ranks and are prepended; INIT and NEXT
                            // pages are appended.
                            if (type == PREVIOUS) {
                                if (requestAverageMode)
                                    averageAlliances.addAll(0, alliances);
                                else
                                    allAlliances.addAll(0, alliances);
                            } else {
                                if (requestAverageMode)
                                    averageAlliances.addAll(alliances);
                                else
                                    allAlliances.addAll(alliances);
                            }
                        }
                        // A page for the mode that is no longer shown is only cached.
                        if (requestAverageMode != averageMode)
                            return;
                        ListView list = (ListView) findViewById(R.id.list);
                        if (alliances.size() > 0) {

                            List<Alliance> alliancesToShow;
                            // averageMode equals requestAverageMode at this point because of the
                            // return above.
                            if (averageMode)
                                alliancesToShow = averageAlliances;
                            else
                                alliancesToShow = allAlliances;

                            // Header and footer are adjusted from the first rank and last points
                            // of the whole cache, not just the new page.
                            setTopAndBottomButton(alliancesToShow);

                            // A fresh adapter is set on every page instead of notifying the old
                            // one.
                            ListAdapter adapter = new RankingAdapter(getContext(), Session.current.player, alliancesToShow, centralAlliance.getId(), averageMode);

                            list.setAdapter(adapter);
                            // scrollIndex holds the cache size from before this page. For PREVIOUS
                            // with 20 cached and 20 prepended, 40 - 20 - 1 gives 19, the last new
                            // row just above the old first one; for NEXT, 20 is the first appended
                            // row; INIT goes to the central alliance, or 0 when it is not loaded.
                            if (type == INIT)
                                scrollListToPosition(findCentralAlliance(alliancesToShow));
                            else if (type == PREVIOUS)
                                scrollListToPosition(alliancesToShow.size() - scrollIndex - 1);
                            else if (type == NEXT)
                                scrollListToPosition(scrollIndex);
                        } else {
                            if (type == NEXT)
                                list.removeFooterView(bottomItem);
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs a non-empty list, since it reads the first and last entries. The top item is added
     * while the first row's rank for the current mode is above 1 and removed once rank 1 is
     * loaded; the bottom item is added while the last row has points above 0 and removed when it
     * has 0. The count checks keep either from being added twice.
     */
    public void setTopAndBottomButton(List<Alliance> alliances) {
        ListView list = (ListView) findViewById(R.id.list);
        Alliance lastAlliance = alliances.get(alliances.size() - 1);
        Integer firstRanking;
        if (averageMode) {
            Alliance firstAllianceInlist = alliances.get(0);
            firstRanking = firstAllianceInlist.rankAverage;
        } else {
            Alliance firstAllianceInlist = alliances.get(0);
            firstRanking = firstAllianceInlist.rank;
        }

        if (list.getHeaderViewsCount() == 0 && firstRanking > 1) {
            list.addHeaderView(topItem);
        } else if (firstRanking == 1)
            list.removeHeaderView(topItem);

        if (list.getFooterViewsCount() == 0 && lastAlliance.points > 0)
        {
            list.addFooterView(bottomItem);
        } else if (lastAlliance.points == 0)
            list.removeFooterView(bottomItem);
    }

    /**
     * Returns the index of the first row whose id matches the central alliance, or 0 when it is
     * absent or the list is empty.
     */
    public int findCentralAlliance(List<Alliance> alliances) {
        if (alliances.size() > 0)
            for (Alliance alliance : alliances) {
                if (alliance.id == centralAlliance.getId())
                    return alliances.indexOf(alliance);
            }
        return 0;
    }

    /**
     * Returns the index of the first row whose rank in the current mode equals pos, or 0 if none
     * matches. getNext uses it to find where a run of equal ranks at the end of the list begins.
     */
    public int findFirstAllianceWithRank(Integer pos, List<Alliance> alliances) {
        if (alliances.size() > 0)
            for (Alliance alliance : alliances) {
                if (averageMode) {
                    if (alliance.rankAverage == pos)
                        return alliances.indexOf(alliance);
                } else {
                    if (alliance.rank == pos)
                        return alliances.indexOf(alliance);
                }
            }
        return 0;
    }

    /**
     * Computes an inclusive window of NUMBER_ITEMS_PER_REQUEST ranks ending just before the first
     * loaded rank and fetches it as PREVIOUS. The cache for the current mode must not be empty.
     */
    protected void getPrevious() {
        Integer pos;
        List<Alliance> alliances;

        if (averageMode) {
            alliances = averageAlliances;
            Alliance firstAlliance = alliances.get(0);
            pos = firstAlliance.rankAverage;
        } else {
            alliances = allAlliances;
            Alliance firstAlliance = alliances.get(0);
            pos = firstAlliance.rank;
        }

        // Saved before the fetch so getRankings can work out how many rows were prepended.
        scrollIndex = alliances.size();

        // reset stuff if jumped around.
        if (referencedPosition != (pos - 1)) {
            // With N items per request, a first rank of 41 gives endPosition 40 and, below,
            // startPosition 41 - N, so the window covers the N ranks just above the list.
            endPosition = pos - 1;
            referencedPosition = pos;
        } else
            // change item values
            endPosition = endPosition - (NUMBER_ITEMS_PER_REQUEST - 1);

        // startPosition is clamped at 1, so near the top the window shrinks. With N of 10 and
        // first rank 5, end is 4 and start would be -5, so the request becomes ranks 1 to 4.
        startPosition = endPosition - (NUMBER_ITEMS_PER_REQUEST - 1);

        //startPosition cannot be lower than 1
        if (startPosition < 1)
            startPosition = 1;

        getRankings(PREVIOUS);
    }

    /**
     * Computes an inclusive window of N ranks starting after the last loaded rank and fetches it
     * as NEXT. The cache for the current mode must not be empty.
     */
    protected void getNext() {
        Integer pos;
        List<Alliance> alliances;

        if (averageMode) {
            alliances = averageAlliances;
            Alliance lastAlliance = alliances.get(alliances.size() - 1);
            pos = lastAlliance.rankAverage;
        } else {
            alliances = allAlliances;
            Alliance lastAlliance = alliances.get(alliances.size() - 1);
            pos = lastAlliance.rank;
        }

        // Saved so getRankings can scroll to the first appended row.
        scrollIndex = alliances.size();

        Integer position = findFirstAllianceWithRank(pos, alliances);
        // Skips ranks shared at the end of the list. If the last two of 20 rows both have rank 60,
        // position is 18 and pos becomes 60 + 2 = 62. With no shared rank, position is the last
        // index and pos is just the last rank + 1.
        pos = pos + (alliances.size() - position);

        // reset stuff if jumped around.
        if (referencedPosition.intValue() != pos.intValue()) {
            startPosition = pos;
            referencedPosition = pos;
        } else
            // change item values
            startPosition = startPosition + (NUMBER_ITEMS_PER_REQUEST - 1);

        // endPosition is inclusive, so start to end spans N ranks, for example 41 to 40 + N.
        endPosition = startPosition + (NUMBER_ITEMS_PER_REQUEST - 1);

        getRankings(NEXT);
    }

    /**
     * Binds cached Alliance rows to three layouts chosen by position and colours each name by its
     * relation to the player's alliance and the central alliance. It reads the list passed in
     * directly, not a copy.
     */
    public static class RankingAdapter extends BaseAdapter {

        private static final int VIEW_TYPES = 3;

        private static final int TOP = 0;

        private static final int MID = 1;

        private static final int BOT = 2;

        private final List<Alliance> list;

        private final Context context;

        private final boolean averageMode;

        private final Player ownPlayer;

        private final Integer centralAllianceId;

        public RankingAdapter(Context context, Player player, List<Alliance> list, Integer centralAllianceId, boolean mode) {
            this.context = context;
            this.list = list;
            averageMode = mode;
            this.centralAllianceId = centralAllianceId;
            ownPlayer = player;
        }

        /**
         * Backgrounds are set only when inflating. A recycled view already has the one for its
         * type, because getViewTypeCount and getItemViewType make the list reuse views only within
         * the same type.
         */
        public View getView(int position, View view, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case TOP:
                    if (view == null) {
                        view = LayoutInflater.from(context).inflate(R.layout.view_ranking_item_top, parent, false);
                        view.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_top);
                    }
                    break;
                case MID:
                    if (view == null) {
                        view = LayoutInflater.from(context).inflate(R.layout.view_ranking_item, parent, false);
                        view.setBackgroundResource(R.drawable.ui_item_background_mid);
                    }
                    break;
                case BOT:
                    if (view == null) {
                        view = LayoutInflater.from(context).inflate(R.layout.view_ranking_item_bottom, parent, false);
                        view.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_bot);
                    }
                    break;
            }

            Alliance entry = (Alliance) list.get(position);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            TextView labelView = (TextView) view.findViewById(R.id.label);

            TextView subView = (TextView) view.findViewById(R.id.sub);

            // The active ordering's rank prefixes the name and its value leads the subtitle, with
            // the other ordering's value in parentheses.
            if (averageMode) {
                labelView.setText(entry.rankAverage + ". " + entry.name);
                subView.setText(context.getString(R.string.average, entry.pointsAverage) + " (" + entry.points + " " + context.getString(R.string.points) + ")");
            } else {
                labelView.setText(entry.rank + ". " + entry.name);
                subView.setText(entry.points + " " + context.getString(R.string.points) + " (" + context.getString(R.string.average, entry.pointsAverage) + ")");
            }

            // Colours and diplomacy icons apply only when the player has an alliance with a
            // positive id. Otherwise every row is black with the neutral icon, the central
            // alliance included. When the player's own alliance is also the central one, the green
            // check wins.
            if (ownPlayer.getAlliance() != null && ownPlayer.getAlliance().getId() > 0) {
                Integer allianceId = ownPlayer.getAlliance().getId();
                if (entry.id == allianceId)
                    //Own alliance
                    labelView.setTextColor(context.getResources().getColor(R.color.darkgreen));
                else if (entry.id == centralAllianceId)
                    //Central alliance
                    labelView.setTextColor(context.getResources().getColor(R.color.red));
                else
                    labelView.setTextColor(context.getResources().getColor(R.color.text_black));

                icon.setImageResource(AllianceUtils.getDiplomacyDrawable(ownPlayer, (int) entry.id));
            } else {
                labelView.setTextColor(context.getResources().getColor(R.color.text_black));
                icon.setImageResource(R.drawable.alliance_neutral);
            }
            // The list's click listener reads this tag to open the profile.
            view.setTag(entry);
            return view;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // The row id is the alliance id.
            return list.get(position).id;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPES;
        }

        @Override
        public int getItemViewType(int position) {
            /* detect if we are at the end or the beginning
             * of the list
             */
            boolean isTop = (position == 0) ? true : false;
            boolean isBot = (position == (list.size() - 1)) ? true : false;

            // The top check runs first, so a one-row list gets TOP; two rows get TOP and BOT.
            return isTop ? TOP : isBot ? BOT : MID;
        }


    }

    /**
     * Plain record for one ranking row. It carries the rank and point values of both orderings, so
     * either mode can label the same row.
     */
    public static class Alliance {
        public int id;

        public String name;

        public int points;

        public int pointsAverage;

        public int rank;

        public int rankAverage;
    }

    // switch has been toggled!
    public void onSwitch(View switchView) {
        // The points button selects points mode; any other id selects average mode.
        Integer id = switchView.getId();
        // averageMode is set before the setup call because setTopAndBottomButton and the new
        // adapter read it.
        if (id == R.id.points) {
            averageMode = false;

            setUpNormalMode();
        } else {
            averageMode = true;

            setUpAverageMode();
        }
    }

    /**
     * When the average cache has rows, it resets the window to start at the first cached
     * rankAverage and rebinds without a request. Otherwise it fetches an INIT window around the
     * central alliance and scrolls to it.
     */
    private void setUpAverageMode() {
        if (averageAlliances.size() > 0) {
            startPosition = averageAlliances.get(0).rankAverage; //startPosition of list
            endPosition = startPosition + NUMBER_ITEMS_PER_REQUEST; //endPosition of list

            ListView list = (ListView) getView().findViewById(R.id.list);
            setTopAndBottomButton(averageAlliances);

            ListAdapter adapter = new RankingAdapter(getContext(), Session.current.player, averageAlliances, centralAlliance.getId(), averageMode);

            list.setAdapter(adapter);
        } else {

            // The window is centred on centralAlliance.getRank() with
            // HALF_NUMBER_ITEMS_PER_REQUEST on each side: rank 50 with half H gives 50 - H to 50 +
            // H. A rank not above H starts at 1 and ends at N.
            if (centralAlliance.getRank() > HALF_NUMBER_ITEMS_PER_REQUEST) {
                startPosition = centralAlliance.getRank() - HALF_NUMBER_ITEMS_PER_REQUEST;
                endPosition = centralAlliance.getRank() + HALF_NUMBER_ITEMS_PER_REQUEST;
            } else {
                startPosition = 1;
                endPosition = NUMBER_ITEMS_PER_REQUEST;
            }
            getRankings(INIT);
        }
    }

    /**
     * Same steps as setUpAverageMode, using the points cache and the rank field.
     */
    private void setUpNormalMode() {

        if (allAlliances.size() > 0) {
            startPosition = allAlliances.get(0).rank; //startPosition of list
            endPosition = startPosition + NUMBER_ITEMS_PER_REQUEST; //endPosition of list

            ListView list = (ListView) getView().findViewById(R.id.list);
            setTopAndBottomButton(allAlliances);

            ListAdapter adapter = new RankingAdapter(getContext(), Session.current.player, allAlliances, centralAlliance.getId(), averageMode);

            list.setAdapter(adapter);
        } else {

            // Uses the same centring as the average case: start at 1 when the central rank is not
            // above the half count.
            if (centralAlliance.getRank() > HALF_NUMBER_ITEMS_PER_REQUEST) {
                startPosition = centralAlliance.getRank() - HALF_NUMBER_ITEMS_PER_REQUEST;
                endPosition = centralAlliance.getRank() + HALF_NUMBER_ITEMS_PER_REQUEST;
            } else {
                startPosition = 1;
                endPosition = NUMBER_ITEMS_PER_REQUEST;
            }
            getRankings(INIT);
        }
    }


}
