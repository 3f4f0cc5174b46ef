/*
 * Binds the two row kinds of a recruitment list into PrimaryCells. A type 0 row shows how many of
 * a unit the current habitat holds, and either a required knowledge or how many units it can
 * afford. A type 1 row is a fixed disband entry, and any other type is logged as a warning. The
 * owning RecruitmentList decides whether a recruit button is added at all.
 */
package app.building;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;

import app.habitat.ui.RecruitmentList;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.ArrayUtils;
import binding.BaseSection;
import sectionlist.SectionItem;

public class BuildingUnitsSection extends BaseSection {

  /**
   * Kept besides the base-class copy so its read-only flag can be checked while binding.
   */
  private final RecruitmentList owner;

  public BuildingUnitsSection(RecruitmentList owner, BkActivity context, EventListener listener) {
    super(owner, context, listener);
    this.owner = owner;
  }

  @Override public void bindView(View view, SectionItem item) {
    switch (item.getType()) {
      // unit offer row
      case 0: {
        PrimaryCell cell = (PrimaryCell) view;

        GameUnit gameUnit = (GameUnit) item.getPayload();
        String unitName = gameUnit.getName(context);

        Habitat currentHabitat = context.session.getCurrentHabitat();
        HabitatUnits ownUnits = currentHabitat.getUnitInfo().getUnits();
        int unitCount = 0;
        // The -1 default marks a unit with no entry, so the count stays 0 instead of reading a
        // missing key.
        if (ownUnits != null && ownUnits.getAmounts() != null
            && ownUnits.getAmounts().get(gameUnit.primaryKey, -1) != -1) {
          unitCount = ownUnits.getAmounts().get(gameUnit.primaryKey);
        }

        String info;
        int maxAffordable = 0;
        int[] requiredKnowledge = gameUnit.requiredKnowledge;
        // Only when the habitat lacks some required knowledge; maxAffordable then stays 0, which
        // later disables the recruit button.
        if (requiredKnowledge != null && requiredKnowledge.length > 0
            && !ArrayUtils.containsAll(currentHabitat.getKnowledgeIds(), requiredKnowledge)) {
          info = "";
          // Takes the first required id that resolves in the knowledge list, whether or not the
          // habitat already has it; if none resolves, info stays blank.
          for (int id : requiredKnowledge) {
            Knowledge knowledge = (Knowledge) context.session.gameModel.knowledgeList.findById(id);
            if (knowledge != null) {
              info = knowledge.getName(context);
              break;
            }
          }
          info = context.getString(R.string.required_xs, info);
        } else {
          maxAffordable = context.session.getCurrentHabitat().getMaxAffordable(gameUnit, context.session);
          info = context.getString(R.string.xd_affordable, maxAffordable);
        }
        String amountUnits = context.getString(R.string.amount_x_element, unitCount, unitName);

        cell.setPrimaryText(amountUnits);
        cell.setSecondaryText(info);
        int iconRes = gameUnit.getIconResId(context);
        cell.setLeftIcon(iconRes);

        // In read-only mode no recruit button is added.
        if (!owner.isReadOnly()) {
          cell.setRightImageButton(R.drawable.recruit, 0);
          // For example, an affordable count of 0, or the knowledge branch, leaves the button
          // disabled.
          cell.setRightActionEnabled(maxAffordable > 0);
        }
        break;
      }
      // disband units row
      case 1: {
        PrimaryCell cell = (PrimaryCell) view;

        cell.setPrimaryText(R.string.disband_units);

        cell.setLeftIcon(R.drawable.disband_units_icon);
        cell.setRightIcon(R.drawable.info_icon);
        break;
      }
      default: {
        String msg = "Unexpected SubType" + item.getType();
        AppLogger.logWarning("BuildingUnitsSection", msg, new IllegalStateException(msg));
        break;
      }
    }
  }
}
