/*
 * Modal list where the player chooses which artifact sits in one slot. The slot is identified by
 * the bit passed in the arguments, along with the PlayerArtifacts. generateList builds typed rows,
 * and ArtifactInventarAdapter turns them into tagged views. The click listener in setup reads
 * those tags and moves artifacts by changing their slot values before closing. The controller
 * observes Session.current from onCreate to onDestroy. On each update it saves the scroll position
 * and rebuilds the list on the UI thread, and setScrollPos restores the position once the new list
 * is filled.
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

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.ModalController;
import com.dorrefen.bk.model.PlayerArtifacts;
import com.dorrefen.bk.model.game.artifact.Artifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;

import java.util.ArrayList;
import java.util.List;

public class ArtifactInventarController extends ModalController {

	/**
	 * This is the slot position bit. As a slot value, 0 means an artifact is not placed.
	 */
	private int bit;
	private PlayerArtifacts playerArtifacts;
	private List<AbstractItemListItem> dataList;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Closes the modal in addition to the base back handling.
		this.close();
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (null != Session.current) {
			Session.current.addObserver(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != Session.current) {
			Session.current.removeObserver(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.item_list_view, null);
	}

	@Override
	public void onViewCreated() {
		this.setTitle(R.string._per_hour);
		super.onViewCreated();
		
		Bundle arguments = this.getArguments();
		// Both arguments must be present, because setup and generateList use them directly.
		this.playerArtifacts = ((PlayerArtifacts)arguments.getSerializable("PLAYER_ARTIFACTS"));
		this.bit = arguments.getInt("BIT");
		
		this.setup();
	}

	public void setup() {

		this.generateList();
		
		ListView list = (ListView) this.findViewById(R.id.list);
		ListAdapter adapter = new ArtifactInventarAdapter(this.getContext(), this.getActivity(), dataList, this.playerArtifacts, this.bit);
		list.setAdapter(adapter);
		// The tags come from the adapter: a PlayerArtifact for an inventory row, 3 for the clear
		// row and 2 for the current slot row. A tag of 2 falls through to close with no change.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				if (view.getTag() instanceof PlayerArtifact) {
					// free the slot, then place the chosen artifact in it
					PlayerArtifact tmpPa = playerArtifacts.getByPositionBit(bit);
					if (tmpPa != null) {
						// The previous occupant is set to slot 0 first, so the old artifact is not
						// left in the slot alongside the new one.
						tmpPa.setSlot(0);
					}
					PlayerArtifact pA = (PlayerArtifact)view.getTag(); 
					pA.setSlot(bit);
				} else if (view.getTag() instanceof Integer) {
					int viewId = (Integer)view.getTag();
					if (3 == viewId) {
						// we did not select anything, so deselect
						PlayerArtifact tmpPa = playerArtifacts.getByPositionBit(bit);
						if (tmpPa != null) {
							tmpPa.setSlot(0);
						}
					} else if (1 == viewId) {
						// A tag of 1 returns without closing the modal.
						return;
					}
				}
				close();
			}
		});
		this.setScrollPos(list);
	}

	@Override
	protected boolean setScrollPos(final ListView v) {
		// set scroll position
		/*
		 * We have to run the restore action deferred on the UI thread's message
		 * queue, because the list has to be filled before
		 * onRestoreInstanceState restores the state
		 */
		boolean restored = false;
		if (v != null && this.lastScrollStateListView != null) {
			// Posting defers the restore until after the newly set adapter has filled the list.
			v.post(new Runnable() {
				@Override
				public void run() {
					v.onRestoreInstanceState(ArtifactInventarController.this.lastScrollStateListView);
				}
			});
			restored = true;
		}
		return restored;
	}

	@Override
	public void update() {
		super.update();
		// The position is saved before setup replaces the adapter, so setScrollPos can put the
		// list back where it was.
		this.saveScrollPos();
		this.runOnUiThread(new Runnable() {
			public void run() {
				setup();
			}
		});
	}

	public void generateList() {

		this.dataList = new ArrayList<AbstractItemListItem>();

		// 1: section, 2: selected slot, 3: information, 4: artifact
		this.dataList.add(new AbstractArtifactListItem(1, this.getContext().getString(R.string.selectedartifactsectiontitle)));
		// This is the row for the current slot. The adapter looks the artifact up by bit, so no
		// object is stored here.
		this.dataList.add(new AbstractArtifactListItem(2, null));

		// A section with a blank title separates the slot row from the clear row.
		this.dataList.add(new AbstractArtifactListItem(1, " "));
		this.dataList.add(new AbstractArtifactListItem(3, this.getContext().getString(R.string.clearartifactbaseslot)));

		// There is one section per artifact type, in this fixed order, and a type with no unplaced
		// artifacts gets no section.
		this.calculateInventar(R.string.bkserverartifacttypepayless, this.playerArtifacts.filterByType(Artifact.TYPE_ALL_COSTS));
		this.calculateInventar(R.string.bkserverartifacttypegeneratemore, this.playerArtifacts.filterByType(Artifact.TYPE_PRODUCTION));
		this.calculateInventar(R.string.bkserverartifacttypeattackstronger, this.playerArtifacts.filterByType(Artifact.TYPE_ATTACK));
		this.calculateInventar(R.string.bkserverartifacttypedefendstronger, this.playerArtifacts.filterByType(Artifact.TYPE_DEFENSE));
		this.calculateInventar(R.string.bkserverartifacttypemovefaster, this.playerArtifacts.filterByType(Artifact.TYPE_ALL_SPEED));
	}

	/**
	 * For example, with 4 production artifacts of which 1 is unplaced, this adds the header plus 1
	 * row. If all 4 are placed, the header is added and then removed, leaving dataList as it was.
	 * An empty list adds nothing.
	 */
	private void calculateInventar(int header, List<PlayerArtifact> pAList) {
		int itemCnt = 0;
		if (!pAList.isEmpty()) {
			this.dataList.add(new AbstractArtifactListItem(1, this.getContext().getString(header)));
			for (PlayerArtifact pA : pAList) {
				if (pA.getSlot() == 0) {
					this.dataList.add(new AbstractArtifactListItem(4, pA));
					itemCnt++;
				}
			}
			// drop the section header again if no artifact of this type is unplaced
			if (itemCnt == 0) {
				// The header is the last element at this point, because no rows were added after
				// it.
				this.dataList.remove(this.dataList.size()-1);
			}
		}
	}
}
