/*
 * Builds a modal screen where the player arranges artifacts in a 3x3 grid and sees the effects and
 * patterns they form. onCreate registers with the session and fills a private copy of the
 * session's artifacts, and the screen draws from and submits that copy rather than the session's
 * list. onStart and each session update call setup, which fills every cell and then setPattern,
 * which marks pattern backgrounds, connector images and the effect lists from the copy's computed
 * magic effects. Tapping a cell or a listed artifact opens the inventory controller with the copy
 * and that cell's bit. Submitting sends all nine slots over the network and closes once the save
 * step has run.
 */
package com.dorrefen.bk.controller;

import com.google.gson.Gson;
import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.listcontrollers.ArtifactInventarController;
import com.dorrefen.bk.controller.modal.TitleModalController;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.ext.Observable;
import com.dorrefen.bk.model.MagicEffect;
import com.dorrefen.bk.model.PlayerArtifacts;
import com.dorrefen.bk.model.game.artifact.Artifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.ArtifactSlotView;
import com.dorrefen.bk.view.items.ArtifactSummaryView;
import com.dorrefen.bk.view.items.ArtifactUsedItem;

import java.util.List;

public class ArtifactController extends TitleModalController implements Observable.Observer {
	public static final String KEY_SLOT_VIEW_BIT = "BIT";
	public static final String KEY_PLAYER_ARTIFACTS = "PLAYER_ARTIFACTS";
	public static final int SLOT_ARTIFACT_VIEW_ID = 0;
	public static final int SLOT_PATTERN_BG_VIEW_ID = 1;
	public static final int SLOT_PATTERN_BIT = 2;
	
	/**
	 * Each row holds the artifact cell view id, its pattern background view id and a single
	 * position bit, read through the SLOT_* constants; the bits double along the grid, so row 2
	 * column 3 is 32.
	 */
	public static final int[][] cellIds = {
		{ R.id.cell_1_1, R.id.pattern_slot_1_1, 1 },
		{ R.id.cell_1_2, R.id.pattern_slot_1_2, 2 },
		{ R.id.cell_1_3, R.id.pattern_slot_1_3, 4 },
		{ R.id.cell_2_1, R.id.pattern_slot_2_1, 8 },
		{ R.id.cell_2_2, R.id.pattern_slot_2_2, 16 },
		{ R.id.cell_2_3, R.id.pattern_slot_2_3, 32 },
		{ R.id.cell_3_1, R.id.pattern_slot_3_1, 64 },
		{ R.id.cell_3_2, R.id.pattern_slot_3_2, 128 },
		{ R.id.cell_3_3, R.id.pattern_slot_3_3, 256 }
	};
	/**
	 * Connector images between cells; setPattern clears them all before each redraw, and a matched
	 * pattern's spaces decide which ones get an icon again.
	 */
	private static final int[] spaceViews = {
		R.id.pattern_space_1_1_h,
		R.id.pattern_space_1_2_h,
		R.id.pattern_space_2_1_v,
		R.id.pattern_space_2_2_v,
		R.id.pattern_space_2_3_v,
		R.id.pattern_space_3_1_h,
		R.id.pattern_space_3_2_h,
		R.id.pattern_space_4_1_v,
		R.id.pattern_space_4_2_v,
		R.id.pattern_space_4_3_v,
		R.id.pattern_space_5_1_h,
		R.id.pattern_space_5_2_h
	};
	
	/**
	 * The working copy that every cell, list and submit reads; copyPlayerArtifacts refills it from
	 * the session.
	 */
	private final PlayerArtifacts playerArtifacts = new PlayerArtifacts();
	
    @Override
    public void onCreate() {
        super.onCreate();
        // Registering makes session changes call update, which redraws the grid.
        if (Session.current != null) Session.current.addObserver(this);
        
		this.setTitle(R.string.artifacts);
		this.setRightButton(R.drawable.button_submit, this.submitListener);
        
		copyPlayerArtifacts();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        if (Session.current != null) Session.current.removeObserver(this);
    }
    
    private final View.OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			onSubmit();
		}
	};

    /**
     * Builds one id per cell in grid order, with a comma after every entry but the last; with id
     * 12 in the first cell (bit 1) and 7 in the centre (bit 16), the result is
     * "(12,0,0,0,7,0,0,0,0)".
     */
    public void onSubmit() {
    	// Artifact ids of all slots in grid order, 0 for an empty slot
    	final StringBuffer data = new StringBuffer();
    	data.append("(");
    	for (int idx = 0; idx < cellIds.length; idx++) {
    		final PlayerArtifact pArtifact = playerArtifacts.getByPositionBit(cellIds[idx][SLOT_PATTERN_BIT]);
    		if(pArtifact != null) {
    			data.append(pArtifact.getId());
    		} else {
    			data.append("0");
    		}
    		if (idx < cellIds.length - 1) {
    			data.append(",");
    		}
    	}
    	data.append(")");
    	
        // The save runs in doNetwork and close is called from onPostExecute, so the screen closes
        // only after the save step has been run.
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
            public void doNetwork() throws NetworkException, NetworkError {
                Session.current.savePlayerArtifacts(data.toString());
            }
            public void onPostExecute() {
            	close();
            }
        });
    }
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = super.onCreateView(inflater, container);
		final FrameLayout content = (FrameLayout) view.findViewById(R.id.content);
		// The artifact layout goes inside the content frame of the title-modal layout, so later
		// findViewById calls resolve its cells and lists.
		inflater.inflate(R.layout.artifact_view, content, true);
		return view;
	}


	@Override
	public void onStart() {
		super.onStart();
		// Running setup on every start redraws the grid from the copy, for example after returning
		// from the inventory.
		setup();
	}
	
    /**
     * The bundle carries the copy and the bit of the clicked cell; a view id that matches no cell
     * leaves the bit key out of the bundle.
     */
    public void onArtifactClick(int viewId) {
		final Bundle b = new Bundle();
		b.putSerializable(KEY_PLAYER_ARTIFACTS, playerArtifacts);
		for (final int[] cellId : cellIds) {
    		if (viewId == cellId[SLOT_ARTIFACT_VIEW_ID]) {
    			b.putInt(KEY_SLOT_VIEW_BIT, cellId[SLOT_PATTERN_BIT]);
    			break;
    		}
    	}
        openController(ArtifactInventarController.class, b);
    }
	
    
	public void setup() {
    	for (int[] c : cellIds) {
            setupArtifactCell(c);
    	}
		setPattern();
	}
	
	/**
	 * Only artifacts with a non-zero slot are listed, and a slot is matched against the cells'
	 * position bits, so a click opens the inventory as if the matching grid cell had been tapped.
	 */
	private void setupUsedArtifacts(ItemListView usedArtifactList) {
		for (final PlayerArtifact pa : playerArtifacts) {
			if (pa.getSlot() != 0) {
				ArtifactUsedItem aItem = new ArtifactUsedItem(getContext());
				aItem.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						findCellForPA : for (int[] cellId : cellIds) {
							if (cellId[SLOT_PATTERN_BIT] == pa.getSlot()) {
								onArtifactClick(cellId[SLOT_ARTIFACT_VIEW_ID]);
								break findCellForPA;
							}
						}
					}
				});
				aItem.setPlayerArtifact(getActivity(), pa);
				usedArtifactList.addView(aItem);
			}
		}		
	}

	/**
	 * Both images are cleared first so a cell that is now empty does not keep the previous
	 * artifact's drawable.
	 */
	private void setupArtifactCell(int[] cellId) {
		ArtifactSlotView cell = (ArtifactSlotView) findViewById(cellId[SLOT_ARTIFACT_VIEW_ID]);
		cell.setImageDrawable(null);
		final ImageView bgSlot = (ImageView) findViewById(cellId[SLOT_PATTERN_BG_VIEW_ID]);
		bgSlot.setImageDrawable(null);
		PlayerArtifact pa = playerArtifacts.getByPositionBit(cellId[SLOT_PATTERN_BIT]);
		if (pa != null) {
			cell.setImageDrawable(getContext().getResources().getDrawable(pa.artifact.poster));
		}
		cell.setOnClickListener(this.artifactListener);
	}

    private final View.OnClickListener artifactListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		onArtifactClick(v.getId());
       	}
    };
    
	/**
	 * Each effect's artifacts get a plain background when the effect has no pattern, or a
	 * selection background plus the pattern's connector icons when it has one; foundEffect counts
	 * artifacts whose background view was found, foundPattern counts effects with a pattern.
	 */
	@SuppressWarnings("deprecation")
	public void setPattern() {
		ItemListView magicEffectList = (ItemListView) findViewById(R.id.magic_effect_list);
		magicEffectList.setHeader(getContext().getResources().getString(R.string.bonussectiontitle));
		magicEffectList.removeAllViews();

		ItemListView usedArtifactList = (ItemListView) findViewById(R.id.used_artifact_list);
		usedArtifactList.removeAllViews();

		final ItemListView activatedPatternList = (ItemListView) findViewById(R.id.activated_pattern_list);
		activatedPatternList.removeAllViews();
		
		final TextView txtArtifactEmpty  = (TextView) findViewById(R.id.artifact_empty_info);
		
		if (!playerArtifacts.isEmpty()) {
			usedArtifactList.setHeader(getString(R.string.activeartifactssectiontitle));
			setupUsedArtifacts(usedArtifactList);
			usedArtifactList.setVisibility(View.VISIBLE);
			magicEffectList.setVisibility(View.VISIBLE);

			activatedPatternList.setHeader(getString(R.string.activepatternsectiontitle));
			activatedPatternList.setVisibility(View.VISIBLE);
			txtArtifactEmpty.setVisibility(View.GONE);
			
			final ArtifactSummaryView summaryView = new ArtifactSummaryView(getContext());
			
			// Connectors are cleared here, so only the patterns found below draw them.
			for (final int spaceViewId : spaceViews) {
				final ImageView spaceView = (ImageView) findViewById(spaceViewId);
				spaceView.setImageDrawable(null);
			}
			// The effects must be computed on the copy before getMagicEffects is read.
			playerArtifacts.calculateMagicEffect(getContext());
			int foundPattern = 0;
			int foundEffect = 0;
			final List<MagicEffect> effects = playerArtifacts.getMagicEffects();
			for (MagicEffect me : effects) {
				for (PlayerArtifact pA : me.getPlayerArtifacts()) {
	    			// The background view comes from index SLOT_PATTERN_BG_VIEW_ID of the
	    			// artifact's slot ids; an artifact whose view is not found is neither drawn
	    			// nor counted.
	    			final ImageView aSlotV = (ImageView) findViewById(pA.getSlotIds()[SLOT_PATTERN_BG_VIEW_ID]);
	    			if (aSlotV != null) {
	    				if (me.getPattern() == null) {
		    				aSlotV.setImageDrawable(getContext().getResources().getDrawable(R.drawable.artifact_b_g));
	    				} else {
		    				aSlotV.setImageDrawable(getContext().getResources().getDrawable(R.drawable.artifact_selection));
		    				for (final int viewId :  me.getPattern().artifactSpaces.spaces) {
		    					final ImageView spaceV = (ImageView) findViewById(viewId);
		    					spaceV.setImageDrawable(getContext().getResources().getDrawable(me.getPattern().artifactSpaces.getIconForView(viewId)));
		    				}
	    				}
	    				foundEffect++;
	    			}
				}
				if (me.getPattern() != null) {
					final ArtifactUsedItem patternView = new ArtifactUsedItem(getContext());
					patternView.setLabel(getContext().getString(me.getPattern().artifactSpaces.name), "");
					patternView.removeBottomText();
					patternView.setIcon(me.getArtifactSummary().icon);
					// The special percent is a factor, so 1.15 is shown as 115 - 100 = 15.
					patternView.setRightText(Artifact.getPercentAsAstring((me.getSpecialPercent() * 100.0) - 100.0 ));
					activatedPatternList.addView(patternView);
					foundPattern++;
				}
				
				// Effects with no artifacts are left out of the summary.
				if (!me.getPlayerArtifacts().isEmpty()) {
					summaryView.addMagicEffect(me.getArtifactSummary(), me.getPercentageForGui());
				}
			}
			// The pattern section is hidden when no effect carried a pattern.
			if (foundPattern == 0) {
				activatedPatternList.setVisibility(View.GONE);
			}
			magicEffectList.addView(summaryView);
			// When no artifact was matched to a background view, the empty message is shown even
			// though the copy has entries.
			if (foundEffect <= 0) {
				summaryView.setVisibility(View.GONE);
				magicEffectList.setVisibility(View.GONE);
				usedArtifactList.setVisibility(View.GONE);
				txtArtifactEmpty.setVisibility(View.VISIBLE);
			}
			
		} else {
			txtArtifactEmpty.setVisibility(View.VISIBLE);
			magicEffectList.setVisibility(View.GONE);
			usedArtifactList.setVisibility(View.GONE);
			activatedPatternList.setVisibility(View.GONE);

		}
	}

	/**
	 * Each artifact is written to JSON and read back, so the copy holds new PlayerArtifact objects
	 * and changing them leaves the session's objects as they were.
	 */
	public void copyPlayerArtifacts()  {
		playerArtifacts.clear();
		for (final PlayerArtifact pA : Session.current.playerArtifacts) {
			playerArtifacts.add(new Gson().fromJson(new Gson().toJson(pA), PlayerArtifact.class));
		}
	}
	
	@Override
	public void update() {
    	// Observer callbacks may arrive off the UI thread, so setup, which changes views, is
    	// posted to the UI thread, while refresh is called directly.
    	runOnUiThread(new Runnable() {
			public void run() {
				setup();				
			}
		});
		super.refresh();
	}
	
}
