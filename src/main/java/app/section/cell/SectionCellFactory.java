/*
 * Defines the contract for building section cells, a class reported by getCellClass and a
 * createCell that builds a cell for a parent, and holds shared static factory instances for
 * callers. Some fields alias one object, such as primaryFactory, PRIMARY_CELL and cellFactory,
 * which all refer to primaryCellFactory, while others, such as buttonFactory and
 * buttonCellFactory, are separate instances of the same factory class.
 */
package app.section.cell;

import android.view.ViewGroup;

import com.dorrefen.bk.activity.BkActivity;

import app.ui.section.BaseSectionCell;

public abstract class SectionCellFactory {
	
	public abstract Class getCellClass();

	public abstract BaseSectionCell createCell(BkActivity context, ViewGroup parent);
	
	/**
	 * Field names do not decide the cell type; the factory class on the right does, e.g.
	 * switchFactory is a PosterCellFactory and toggleFactory a TroopCounterCellFactory.
	 */
	public static final SectionCellFactory spacerFactory = new PrimaryCellFactory();
	public static final SectionCellFactory inputFactory = new InputCellFactory();
	public static final SectionCellFactory descriptionFactory = new DescriptionCellFactory();
	public static final SectionCellFactory buttonFactory = new ButtonCellFactory();
	public static final SectionCellFactory captionFactory = new CaptionCellFactory();
	public static final SectionCellFactory switchFactory = new PosterCellFactory();
	public static final SectionCellFactory sliderFactory = new LinkifiedTextCellFactory();
	public static final SectionCellFactory iconFactory = new NavigateCellFactory();
	public static final SectionCellFactory habitatFactory = new HabitatCellFactory();
	public static final SectionCellFactory toggleFactory = new TroopCounterCellFactory();
	public static final SectionCellFactory artifactSlotFactory = new ArtifactSlotCellFactory();
	public static final SectionCellFactory primaryCellFactory = new PrimaryCellFactory();
	/**
	 * These aliases must stay below primaryCellFactory: static initializers run in textual order,
	 * and a forward reference here would not compile.
	 */
	public static final SectionCellFactory primaryFactory = primaryCellFactory;
	public static final SectionCellFactory PRIMARY_CELL = primaryCellFactory;
	public static final SectionCellFactory cellFactory = primaryCellFactory;
	public static final SectionCellFactory buttonCellFactory = new ButtonCellFactory();
	public static final SectionCellFactory BUTTON_CELL = buttonCellFactory;
	public static final SectionCellFactory linkifiedTextCellFactory = new LinkifiedTextCellFactory();
	public static final SectionCellFactory LINKIFIED_TEXT_CELL = linkifiedTextCellFactory;
	public static final SectionCellFactory navigationFactory = new NavigateCellFactory();
	public static final SectionCellFactory captionDoubleFactory = new CaptionCellFactory();
	/** Builds the all-purpose SectionCellView (header rows with poster, texts and captions). */
	public static final SectionCellFactory headerFactory = new SectionCellFactory() {
		@Override
		public Class getCellClass() {
			return app.ui.section.SectionCellView.class;
		}

		@Override
		public BaseSectionCell createCell(BkActivity context, ViewGroup parent) {
			// parent is unused; the cell is constructed in code instead of being inflated from a
			// layout.
			return new app.ui.section.SectionCellView(context);
		}
	};
}
