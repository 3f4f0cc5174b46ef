/*
 * Fills the rows of the artifact picker list that ArtifactInventarController builds. Type 2 shows
 * the artifact currently sitting in the slot given by bitCell, type 3 shows an information text,
 * and type 4 shows one unplaced artifact. Each row view gets a tag that the controller's click
 * listener reads: the Integer 2 or 3, or the PlayerArtifact itself.
 */
package com.dorrefen.bk.controller.listcontrollers;

import android.view.View;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PlayerArtifacts;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.view.items.ArtifactInventarItem;
import com.dorrefen.bk.view.items.InformationView;

import java.util.List;

public class ArtifactInventarAdapter extends AbstractItemListAdapter {

	private final int	bitCell;
	private final PlayerArtifacts pArtifacts;
	private final BkActivity activity;

	public ArtifactInventarAdapter(BkContext context, BkActivity activity, List<AbstractItemListItem> dataList, PlayerArtifacts pArtifacts, int bitCell) {
		super(context, dataList);
		this.activity = activity;
		this.pArtifacts = pArtifacts;
		this.bitCell = bitCell;
	}

	@Override
	public int getViewTypeCount() {
		return AbstractArtifactListItem.TYPE_COUNT;
	}

	@Override
	public void setupItem(View view, AbstractItemListItem item) {
		
		// 2: selected slot, 3: information, 4: artifact from the inventory
		if (item.getType() == 2) {
			if (view instanceof ArtifactInventarItem) {
				ArtifactInventarItem aView = ((ArtifactInventarItem)view);
				// Show the artifact currently placed in this slot, if any
				if (pArtifacts.getByPositionBit(bitCell) != null) {
					aView.setArtifact(activity, this.pArtifacts.getByPositionBit(bitCell));
				} else {
					// Passing null makes the slot row show no artifact when the slot is empty.
					aView.setArtifact(activity, null);
				}
				view.setTag(2);
			}
		} else if (item.getType() == 3) {
			if (view instanceof InformationView) {
				((InformationView)view).setLabel((String)item.getObject());
				view.setBackgroundResource(R.drawable.ui_item_background_single);
				view.setTag(3);
			}
		} else if (item.getType() == 4) {
			if (item.getObject() instanceof PlayerArtifact) {
				PlayerArtifact pA = (PlayerArtifact)item.getObject();
				if (view instanceof ArtifactInventarItem) {
					((ArtifactInventarItem)view).setArtifact(activity, pA);
					view.setTag(pA);
				}
			}
		}
	}

	@Override
	public View createItemView(int itemType, AbstractItemListItem item) {
		// Types other than 2, 3 and 4, including the section type 1, get no view here, and null is
		// returned.
		View view = null;
		switch (itemType) {
		case 3: view = new InformationView(this.context); break;
		case 2: view = new ArtifactInventarItem(this.context); break;
		case 4: view = new ArtifactInventarItem(this.context); break;
		}
		return view;
	}
}
