/*
 * Renders a 3x3 grid of artifacts from a PlayerArtifacts payload, together with slot backgrounds
 * and the connector views between slots. refresh clears all twelve connector views. When the
 * payload is PlayerArtifacts, it fills each of the nine cells through setupArtifactCell, then
 * walks every ArtifactState to paint slot highlights and, for patterned states, the connectors
 * named by the pattern. Each artifact image forwards clicks to the inherited sectionListener as a
 * SectionEvent carrying the clicked view's id. handlesEvent recognises exactly those ids, so
 * events from this cell can be routed back to it.
 */
package app.ui.section;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.artifacts.ArtifactState;
import app.section.cell.InteractiveCell;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * A cell displaying a set of artifacts.
 */
public class ArtifactCell extends InteractiveCell {

	/**
	 * Each triple holds the artifact image view id, the slot background view id, and the key
	 * passed to artifacts.getArtifact. The keys are the distinct powers of two from 1 to 256.
	 */
	public static final int[][] artifactCells = new int[][] { new int[] { R.id.cell_1_1, R.id.pattern_slot_1_1, 1 },
		new int[] { R.id.cell_1_2, R.id.pattern_slot_1_2, 2 },
		new int[] { R.id.cell_1_3, R.id.pattern_slot_1_3, 4 },
		new int[] { R.id.cell_2_1, R.id.pattern_slot_2_1, 8 },
		new int[] { R.id.cell_2_2, R.id.pattern_slot_2_2, 16 },
		new int[] { R.id.cell_2_3, R.id.pattern_slot_2_3, 32 },
		new int[] { R.id.cell_3_1, R.id.pattern_slot_3_1, 64 },
		new int[] { R.id.cell_3_2, R.id.pattern_slot_3_2, 128 },
		new int[] { R.id.cell_3_3, R.id.pattern_slot_3_3, 256 } };
	/**
	 * The twelve connector views between slots are cleared at the start of every refresh, so
	 * pattern lines from an earlier payload do not linger.
	 */
	private static final int[] patternSpaces = { R.id.pattern_space_1_1_h, R.id.pattern_space_1_2_h, R.id.pattern_space_2_1_v,
		R.id.pattern_space_2_2_v, R.id.pattern_space_2_3_v, R.id.pattern_space_3_1_h, R.id.pattern_space_3_2_h,
		R.id.pattern_space_4_1_v, R.id.pattern_space_4_2_v, R.id.pattern_space_4_3_v, R.id.pattern_space_5_1_h,
		R.id.pattern_space_5_2_h };

	/**
	 * Holds the BkContext weakly. In refresh it supplies the context for pattern positions when
	 * still alive; otherwise getContext() is used.
	 */
	private final WeakReference contextRef;
	private final OnClickListener cellClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The event position is v.getId(), the clicked artifact image id, which is what
			// handlesEvent compares against column 0 of artifactCells.
			sectionListener.onEvent(new SectionEvent(section, ArtifactCell.this, sectionItem, v.getId(), SectionEvent.TYPE.CLICK, false));
		}
	};

	/**
	 * Reassigned on every refresh with a PlayerArtifacts payload, and setupArtifactCell reads it,
	 * so cells must only be set up after that assignment.
	 */
	private PlayerArtifacts artifacts;

	public ArtifactCell(BkActivity activity, View v) {
		super(activity, v);
		contextRef = new WeakReference<BkContext>(activity.getBkContext());
	}

	/**
	 * Both images are cleared first so a reused cell never shows a previous artifact. An empty
	 * slot still gets the click listener, so empty cells report clicks too.
	 */
	private void setupArtifactCell(int[] viewIdTriple) {
		ImageView artifactView = (ImageView) findViewById(viewIdTriple[0]);
		artifactView.setImageDrawable(null);

		ImageView backgroundView = (ImageView) findViewById(viewIdTriple[1]);
		backgroundView.setImageDrawable(null);

		PlayerArtifact playerArtifact = artifacts.getArtifact(viewIdTriple[2]);

		if (playerArtifact != null) {
			Context context = getContext();
			int imgRes = playerArtifact.getArtifact().getLargeIconResId(context);

			// A non-positive resource id falls back to the no_image placeholder instead of leaving
			// the slot blank.
			if (imgRes <= 0) {
				imgRes = R.drawable.no_image;
			}

			artifactView.setImageDrawable(context.getResources().getDrawable(imgRes));
		}

		artifactView.setOnClickListener(cellClickListener);
	}

	@Override
	protected void refresh() {
		for (int patternSpaceView : patternSpaces) {
			((ImageView) findViewById(patternSpaceView)).setImageDrawable(null);
		}

		// With any other payload, only the connectors are cleared and the background reset;
		// artifact images and the artifacts field keep their previous contents.
		if (sectionItem.getPayload() instanceof PlayerArtifacts) {
			artifacts = (PlayerArtifacts) sectionItem.getPayload();

			for (int[] triple : artifactCells) {
				setupArtifactCell(triple);
			}

			Collection<ArtifactState> artifactStates = artifacts.getArtifactStates();
			Context context = getContext();
			Resources res = context.getResources();
			// Both drawables are loaded once and shared by every slot painted below.
			Drawable backgroundDrawable = res.getDrawable(R.drawable.artifact_b_g);
			Drawable patternSlotDrawable = res.getDrawable(R.drawable.artifact_selection);
			Context ctx = (Context) contextRef.get();

			if (null != ctx) {
				context = ctx;
			}

			for (ArtifactState state : artifactStates) {
				for (PlayerArtifact artifact : (java.util.List<PlayerArtifact>) state.getArtifacts()) {
					// The view at index 1 of the artifact's slot ids is its slot background; the
					// null check skips slots this layout does not contain.
					ImageView artifactPositionView = (ImageView) findViewById(artifact.getSlotIds()[1]);

					if (null != artifactPositionView) {
						// A state without a pattern gets the plain background. A patterned state
						// gets the selection drawable, and each connector it lists gets the
						// drawable the pattern chooses for that id.
						if (null == state.getPattern()) {
							artifactPositionView.setImageDrawable(backgroundDrawable);
						} else {
							artifactPositionView.setImageDrawable(patternSlotDrawable);

							for (int resId : state.getPattern().getPositions(context)) {
								ImageView patternSpaceView = (ImageView) findViewById(resId);
								patternSpaceView.setImageDrawable(res.getDrawable(state.getPattern().getSelectionDrawable(resId)));
							}
						}
					}
				}
			}
		}

		setBackgroundColor(bkContext.getResources().getColor(android.R.color.transparent));
	}

	/**
	 * Linear scan over the nine triples, returning true only when the event position equals an
	 * artifact image id.
	 */
	public boolean handlesEvent(SectionEvent event) {
		for (int[] tripple : artifactCells) {
			if (tripple[0] == event.getPosition()) {
				return true;
			}
		}

		return false;
	}

}
