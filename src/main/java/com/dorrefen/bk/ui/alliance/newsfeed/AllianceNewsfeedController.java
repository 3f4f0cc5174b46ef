/*
 * Shows the alliance reports, filtered by the report kinds the player picked, and records when the
 * feed was read. onLoad fetches every report once per call and keeps the whole array.
 * createSections filters that array against the stored kind set on each rebuild, so a settings
 * change needs only a rebuild. The static helpers read and write three SharedPreferences entries:
 * the kind set, the time of the newest report and the time of the last visit. They take a
 * BkContext, so other screens can use them without an instance.
 */
package com.dorrefen.bk.ui.alliance.newsfeed;

import android.content.SharedPreferences;
import android.view.View;

import app.util.SortedIntSet;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.model.alliance.BriroRiaType;
import com.dorrefen.bk.ui.alliance.newsfeed.settings.AllianceNewsfeedSettingsController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import briroria.BriroRiaDataSource;
import briroria.BriroRiaEventListener;
import briroria.BriroRiaSection;
import network.NetworkRequest;

/**
 * The alliance newsfeed: the alliance reports of the kinds chosen in its settings. Remembers when
 * it was last read, so the forum can mark it unread.
 */
public class AllianceNewsfeedController extends ListViewController {

    /**
     * Holds the chosen kind ids joined by commas; a missing key means the player never chose,
     * while an empty string means every kind was switched off.
     */
    private static final String PREF_TYPES = "allianceNewsfeedTypes";
    private static final String PREF_LAST_VISIT = "allianceNewsfeedLastVisit";
    /**
     * Both time entries hold BkDeviceDate.getTime values; 0, the default used when reading, stands
     * for never set.
     */
    private static final String PREF_LATEST = "allianceNewsfeedLatest";

    /**
     * Null until the first load finishes, which makes createSections return no sections; it holds
     * every loaded report, unfiltered.
     */
    private BriroRia[] reports;
    private BriroRiaDataSource reportsSource;
    private BriroRiaEventListener reportsListener;

    public static void show(Controller controller) {
        controller.openController(AllianceNewsfeedController.class, null);
    }

    /** The date of the newest report seen, or null. */
    public static BkDeviceDate getLatestReportDate(BkContext context) {
        // A missing key reads as 0, so the caller gets null rather than a date at time zero.
        long time = context.getPreferences().getLong(PREF_LATEST, 0);
        return time > 0 ? new BkDeviceDate(time) : null;
    }

    /** When the newsfeed was last read, or null. */
    public static BkDeviceDate getLastVisitDate(BkContext context) {
        long time = context.getPreferences().getLong(PREF_LAST_VISIT, 0);
        return time > 0 ? new BkDeviceDate(time) : null;
    }

    public static void markVisited(BkContext context) {
        context.getPreferences().edit().putLong(PREF_LAST_VISIT, BkDeviceDate.now().getTime()).apply();
    }

    /** The ids of the report kinds shown; all kinds until the player chose. */
    public static SortedIntSet getTypeSettings(BkContext context) {
        SharedPreferences preferences = context.getPreferences();
        SortedIntSet settings = new SortedIntSet();
        String stored = preferences.getString(PREF_TYPES, null);
        // Three cases: no key yields every kind except UNKNOWN; an empty string yields an empty
        // set, since splitting "" would give one empty id that parseInt rejects; otherwise each id
        // is parsed, so "3,7" gives {3, 7}.
        if (stored == null) {
            for (BriroRiaType type : BriroRiaType.values()) {
                if (type != BriroRiaType.UNKNOWN) {
                    settings.add(type.id);
                }
            }
        } else if (stored.length() > 0) {
            for (String id : stored.split(",")) {
                settings.add(Integer.parseInt(id));
            }
        }
        return settings;
    }

    public static void setTypeSettings(BkContext context, SortedIntSet settings) {
        StringBuilder sb = new StringBuilder();
        // Joins the ids in the set's index order, so {3, 7} is written as "3,7"; an empty set
        // writes "", which getTypeSettings reads back as no kinds, not as the all-kinds default.
        for (int i = 0; i < settings.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(settings.get(i));
        }
        context.getPreferences().edit().putString(PREF_TYPES, sb.toString()).apply();
    }

    @Override
    public String getTag() {
        return "AllianceNewsfeedController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.alliance_feed;
    }

    @Override
    protected void createModels() {
        this.reportsSource = new BriroRiaDataSource();
        this.reportsListener = new BriroRiaEventListener(this);
    }

    @Override
    public void setupButtons() {
        setRightButton(R.drawable.bar_setup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllianceNewsfeedSettingsController.show(AllianceNewsfeedController.this);
            }
        });
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_ALLIANCE");
        loadReports();
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        if (this.reports == null) {
            return sections;
        }
        // Read afresh on every rebuild, so a change saved on the settings screen shows as soon as
        // the sections reload.
        SortedIntSet settings = getTypeSettings(getContext());
        List shown = new ArrayList(this.reports.length);
        for (BriroRia report : this.reports) {
            // UNKNOWN reports always pass, whatever the settings, because getTypeSettings never
            // puts UNKNOWN in the default set.
            if (report.type == BriroRiaType.UNKNOWN || settings.contains(report.type.id)) {
                shown.add(report);
            }
        }
        this.reportsSource.setReports((BriroRia[]) shown.toArray(new BriroRia[shown.size()]));
        this.reportsSource.loadItems(getContext());
        sections.add(new BriroRiaSection(this.reportsSource, getSectionContext(), this.reportsListener));
        return sections;
    }

    private void loadReports() {
        // Captured as finals so the anonymous request can use them from its callbacks.
        final BkSession session = getSession();
        final BkContext context = getContext();
        executeRequest(new NetworkRequest() {
            private BriroRia[] loaded;

            @Override
            public void execute() throws NetworkException {
                this.loaded = session.loadAllianceReports();
            }

            @Override
            public void onFinish() {
                AllianceNewsfeedController.this.reports = this.loaded;
                // Takes the date of the first loaded report as the latest. Nothing is written when
                // no reports loaded or that report has no date, so the earlier value stays.
                if (this.loaded != null && this.loaded.length > 0 && this.loaded[0].date != null) {
                    context.getPreferences().edit().putLong(PREF_LATEST, this.loaded[0].date.getTime()).apply();
                }
                // Marks the feed read whenever a load finishes, even when it returned null or an
                // empty array.
                markVisited(context);
                reloadSections();
            }
        });
    }
}
