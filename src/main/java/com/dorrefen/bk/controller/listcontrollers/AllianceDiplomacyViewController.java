/*
 * Lists the own alliance's diplomatic partners in four sections, in the order of relation codes 3,
 * 2, 1 and -1. Each section is a header row followed by one row per partner alliance. generateList
 * rebuilds the shared dataList from the session player's alliance, relations looks each partner up
 * in the session database, and setup binds a new DiplomacyItemListAdapter and opens an alliance
 * profile when an alliance row is tapped. refresh saves the scroll position before rebuilding on
 * the UI thread.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.HabitatUpgrade;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.modal.AllianceProfileController;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Alliances;

import java.util.ArrayList;
import java.util.List;

/**
 * This controller displays a list of all assigned alliances.
 * 
 * @see Alliance
 */
public class AllianceDiplomacyViewController extends Controller
{
	/**
	 * Shared with the adapter, and cleared and refilled by generateList, so each setup starts from
	 * an empty list.
	 */
	private final List<AbstractItemListItem> dataList = new ArrayList<AbstractItemListItem>();
	private Alliance myAlliance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		setTitle(R.string.diplomacy);
	}

	/**
	 * Creates the view which is used by this controller.
	 * 
	 * @return view - The generated view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.item_list_view, null);
		return view;
	}

	@Override
	public void onViewCreated()
	{
		super.onViewCreated();
		setup();
	}

	/**
	 * Shows the alliances grouped by their diplomatic relation.
	 */
	public void setup()
	{
		generateList();
		final ListView list = (ListView) findViewById(R.id.list);
		final ListAdapter adapter = new DiplomacyItemListAdapter(getContext(), dataList);

		// alliance click listener
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
			{
				// Only type 2 rows are alliances, so taps on section headers are ignored. The
				// alliance id is read from the row view's id, so the row setup has to store it
				// there.
				if (adapter.getItemViewType(pos) == 2)
				{
					Bundle arguments = new Bundle();
					arguments.putInt("allianceId", view.getId());
					getParentController().openController(AllianceProfileController.class, arguments);
				}
			}
		});

		// Applied after the new adapter is bound, restoring the position that refresh saved.
		setScrollPos(list);
	}

	private void generateList()
	{
		dataList.clear();
		// Read again on each rebuild, so a change of the player's alliance shows up on refresh.
		myAlliance = Session.current.player.getAlliance();

		List<PublicAlliance> vassal = relations(3);
		// Each section header is added even when the section has no alliances, so all four
		// headings always appear.
		dataList.add(new AbstractItemListItem(1, getContext().getString(R.string.vassal_liege_lord)));
		for (PublicAlliance alliance : vassal)
		{
			// The third argument picks the row icon: 3 vassal, 2 ally, 1 nap, -1 enemy.
			dataList.add(new AbstractDiplomacyItemListItem(2, alliance, 3));
		}
		List<PublicAlliance> allied = relations(2);
		dataList.add(new AbstractItemListItem(1, getContext().getString(R.string.allies)));
		for (PublicAlliance alliance : allied)
		{
			dataList.add(new AbstractDiplomacyItemListItem(2, alliance, 2));
		}
		List<PublicAlliance> nap = relations(1);
		dataList.add(new AbstractItemListItem(1, getContext().getString(R.string.nap)));
		for (PublicAlliance alliance : nap)
		{
			dataList.add(new AbstractDiplomacyItemListItem(2, alliance, 1));
		}
		List<PublicAlliance> enemy = relations(-1);
		dataList.add(new AbstractItemListItem(1, getContext().getString(R.string.enemy)));
		for (PublicAlliance alliance : enemy)
		{
			dataList.add(new AbstractDiplomacyItemListItem(2, alliance, -1));
		}

	}

	@Override
	public void refresh()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				saveScrollPos();
				setup();
			}
		});
	}

	/** The alliances the own alliance has the relationship with, as far as the game knows them. */
	private List<PublicAlliance> relations(int relationship) {
		List<PublicAlliance> alliances = new ArrayList<PublicAlliance>();
		BkSession session = getContext().session;
		// Each relation entry names its partner through getAllianceId, and one row is produced per
		// entry, in the order the diplomacies return them.
		for (HabitatUpgrade relation : myAlliance.getDiplomacies().getRelations(relationship)) {
			int id = relation.getAllianceId();
			// Without a session or a database, each partner falls back to PublicAlliance.none(id),
			// so the section keeps one row per relation.
			alliances.add(session != null && session.database != null ? session.database.getAlliance(id) : PublicAlliance.none(id));
		}
		return alliances;
	}
}
