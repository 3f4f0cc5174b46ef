/*
 * Abstract base for paged ranking screens. onCreate sets the title and a search button wired to
 * onOpenSearch. onViewCreated builds up and down RankingButtons that call getPrevious and getNext,
 * which subclasses implement along with getRankings and search. The position fields hold the range
 * and reference point, and a request spans 101 entries.
 */
package com.dorrefen.bk.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.RankingButton;

abstract public class RankingsController extends Controller {

	protected RankingButton topItem;
	protected RankingButton bottomItem;

	protected Integer startPosition;
	protected Integer endPosition;
	/**
	 * Starts at 0; subclasses read and update it alongside the start and end positions.
	 */
	protected Integer referencedPosition = 0;
	
	protected Integer HALF_NUMBER_ITEMS_PER_REQUEST = 50;
	/**
	 * Computed once at construction: 2 * 50 + 1 = 101, the referenced entry plus 50 on each side.
	 * Changing the half value later does not update this.
	 */
	protected Integer NUMBER_ITEMS_PER_REQUEST = 2 * HALF_NUMBER_ITEMS_PER_REQUEST + 1;
	
	/**
	 * Integer direction codes matching the int parameter of getRankings.
	 */
	protected int INIT = 0;
	protected int NEXT = 1;
	protected int PREVIOUS = 2;
	protected int scrollIndex = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		this.setTitle(R.string.ranking);
		this.setRightButton(android.R.drawable.ic_menu_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RankingsController.this.onOpenSearch();
			}
        });
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
    	// With a null parent, layout_ attributes on the layout's root are not applied.
    	return inflater.inflate(R.layout.controller_ranking, null);
    }

	@Override
	public void onViewCreated() {
		super.onViewCreated();

		// Both arrow buttons are created here but not added to any view; placing them is left to
		// subclasses.
		this.topItem = new RankingButton(this.getContext());
		this.topItem.setArrowIcon(android.R.drawable.arrow_up_float);
		this.topItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RankingsController.this.getPrevious();
			}
		});
		
		this.bottomItem = new RankingButton(this.getContext());
		this.bottomItem.setArrowIcon(android.R.drawable.arrow_down_float);
		this.bottomItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RankingsController.this.getNext();				
			}
		});
	}
	
	protected void scrollListToPosition(int position) {
		final ListView list = (ListView)this.getView().findViewById(R.id.list);
		final int p = position;
		// The 100 ms delay lets the list process pending updates before the selection is applied.
		list.postDelayed(new Runnable() {
			public void run() {
				list.setSelection(p);
			}
		}, 100);		
	}
	
	
	protected abstract void onOpenSearch();

	protected abstract void getRankings(int direction);

	protected abstract void getNext();

	protected abstract void getPrevious();

}
