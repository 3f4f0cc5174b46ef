/*
 * Binds each habitat sort option row with its icon and title, and puts a confirmation mark on the
 * option equal to the selected one. setSelectedOption should be called before binding. While the
 * selected option is null, no row gets the mark.
 */
package app.playerprofile;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.PublicHabitatSort;

import app.section.cell.PrimaryCell;

import sectionlist.Itemized;
import sectionlist.SectionItem;

import binding.BaseSection;

import app.util.AppLogger;

public class PlayerProfileHabitatSortSection extends BaseSection {
  /**
   * Compared with == below. This works because SortOption is an enum with values(), so each option
   * is a single instance.
   */
  private PublicHabitatSort.SortOption selectedSortOption;

  public PlayerProfileHabitatSortSection(Itemized sectionItems, BkActivity context,
                                         EventListener eventListener) {
    super(sectionItems, context, eventListener);
  }

  @Override
  public void bindView(View cell, SectionItem item) {
    switch (item.getType()) {
      case 1:
        PrimaryCell primaryCell = (PrimaryCell) cell;
        PublicHabitatSort.SortOption sortOption = (PublicHabitatSort.SortOption) item.getPayload();
        primaryCell.setLeftIcon(sortOption.getIcon());
        primaryCell.setPrimaryText(sortOption.getTitle());
        // Only the matching row has a right icon set. Other rows have no right icon assigned
        // during this bind.
        if (sortOption == selectedSortOption) {
          primaryCell.setRightIcon(R.drawable.confirmation_icon);
        }
        break;
      default:
        String message = "Unexpected SubType" + item.getType();
        AppLogger.logWarning("PlayerProfileHabitatSortSection", message, new IllegalStateException(
            message));
        break;
    }
  }

  public void setSelectedOption(PublicHabitatSort.SortOption selectedOption) {
    this.selectedSortOption = selectedOption;
  }
}
