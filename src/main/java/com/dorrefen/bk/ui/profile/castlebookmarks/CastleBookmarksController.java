/*
 * Lists the highlighted castles and keeps the highlight set in step with the stored list. Each
 * rebuild reloads the ids from the account manager and looks each one up in the session database.
 * It drops unknown or ownerless castles, sorts the rest and passes them, with the shared selected
 * and highlighted sets, to one section. A highlight change saves the whole set and sends a MAP
 * notification, the kind this controller observes. The title-bar button toggles edit mode, and
 * leaving edit mode removes the selected castles first.
 */
package com.dorrefen.bk.ui.profile.castlebookmarks;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.util.ActivityUtils;
import bookmarks.CastleBookmarksListener;
import bookmarks.CastleBookmarksSection;
import bookmarks.HabitatUtils;
import bookmarks.HighlightedCastlesSection;

/**
 * The highlighted (bookmarked) castles of the current world: the check box of a row switches
 * the highlight, a button copies the links of all of them. In edit mode rows are selected and
 * the selected ones removed together.
 */
public class CastleBookmarksController extends ListViewController {

    private HighlightedCastlesSection castlesSection;
    private CastleBookmarksListener listener;
    /**
     * Integer ids of the highlighted castles. The set is refilled from storage on every rebuild,
     * so between rebuilds it is only a working copy.
     */
    private final Set highlighted = new HashSet();
    /**
     * Ids picked in edit mode. The same set object is given to each new section, so it is cleared
     * rather than replaced.
     */
    private final Set selected = new HashSet();
    private final List castles = new ArrayList();
    private boolean editing;

    public static void open(Controller parent) {
        parent.showController(CastleBookmarksController.class, null);
    }

    @Override
    public String getControllerName() {
        return "CastleBookmarksController";
    }

    @Override
    public void readArguments() {
        setObserverType(Controller.OBSERVER_TYPE.MAP.key());
    }

    @Override
    protected void initDataSources() {
        castlesSection = new HighlightedCastlesSection();
        listener = new CastleBookmarksListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.highlighted_castles;
    }

    @Override
    public void setupButtons() {
        updateButtons();
    }

    public void updateButtons() {
        setRightButton(editing ? R.drawable.cancel_black : R.drawable.edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeSelected runs while editing is still true, that is, when the cancel icon
                // was tapped. The flag then flips, and the selection is cleared in both directions
                // so each edit session starts empty.
                if (editing) {
                    removeSelected();
                }
                editing = !editing;
                selected.clear();
                updateButtons();
                refresh();
            }
        });
    }

    public boolean isEditing() {
        return editing;
    }

    /** A row was (de)selected in edit mode; its check box keeps the selected ids. */
    public void onSelectionChanged() {
    }

    /** Switches the highlight of one castle and stores the highlighted castles. */
    public void setHighlighted(PublicHabitat habitat, boolean highlight) {
        Integer id = Integer.valueOf(habitat.getId());
        if (highlight) {
            highlighted.add(id);
        } else {
            highlighted.remove(id);
        }
        // The whole set is saved as a new list each time, so storage always matches the set after
        // a single change.
        getContext().accountManager.saveHighlightedHabitats(new ArrayList(highlighted));
        Controller.notifyObservers(getContext(), Controller.OBSERVER_TYPE.MAP.key());
    }

    private void removeSelected() {
        // With nothing selected there is no save and no MAP notification; the toggle just leaves
        // edit mode.
        if (selected.isEmpty()) {
            return;
        }
        highlighted.removeAll(selected);
        getContext().accountManager.saveHighlightedHabitats(new ArrayList(highlighted));
        Controller.notifyObservers(getContext(), Controller.OBSERVER_TYPE.MAP.key());
    }

    /** Copies name, owner and link of every highlighted castle to the clipboard. */
    public void copyCastleLinks() {
        // Uses the filtered, sorted castles of the last rebuild, so ids whose castle is missing
        // from the database or has no player are left out.
        ActivityUtils.copyText(getContext(), HabitatUtils.describeHabitats(getContext(), castles));
    }

    @Override
    protected List createSections() {
        BkSession session = getSession();
        highlighted.clear();
        highlighted.addAll(getContext().accountManager.getHighlightedHabitats());
        castles.clear();
        for (Iterator i = highlighted.iterator(); i.hasNext(); ) {
            PublicHabitat habitat = session.database.getHabitat(((Integer) i.next()).intValue());
            // Example: for ids {4, 9} where 9 is not in the database, castles becomes [4], while
            // id 9 stays highlighted in storage.
            if (habitat != null && habitat.getPlayer() != null) {
                castles.add(habitat);
            }
        }
        HabitatUtils.sortHabitats(castles, getContext());
        castlesSection.setEnabled(editing);
        castlesSection.setMode(0);
        castlesSection.setCastles(castles, getContext());
        castlesSection.build(getContext());
        List sections = new ArrayList(1);
        sections.add(new CastleBookmarksSection(castlesSection, getActivity(), listener, selected, highlighted));
        return sections;
    }
}
