/*
 * For each habitat row (subtype 0), copies the BelsaRenBuilder payload into a HabitatCell. The
 * payload supplies the habitat, unit and resource captions, right icon, toggle and collapse state.
 * Counters, side captions, timer and selectability come from IxroTraController per habitat. The
 * set of habitats under attack is collected once at construction and reused for every bind. Other
 * subtypes are logged as severe.
 */
package app.building;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.ui.ixrotra.IxroTraController;

import app.habitat2.CaptionEntry;
import app.habitat2.BelsaRenBuilder;
import app.listeners.SectionCommandHandler;
import app.ui.section.HabitatCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

import java.util.List;

/**
 * Binds habitat rows in the multi-habitat selection list, with counters, captions and timers
 * supplied by the IxroTraController.
 */
public class HabitatSelectionSection extends BaseSection {

  /**
   * Collected once in the constructor, so later binds use that snapshot.
   */
  private final HabitatUnderAttackSet underAttackSet;
  private final IxroTraController ixroTraController;

  public HabitatSelectionSection(Itemized data, BkActivity context, EventListener listener, SectionCommandHandler commandHandler, IxroTraController ixroTraController) {
    super(data, context, listener, commandHandler);
    this.underAttackSet = context.getBkContext().session.collectAttackTargets();
    this.ixroTraController = ixroTraController;
  }

  @Override public void bindView(View view, SectionItem item) {
    switch (item.getType()) {
      // habitat row
      case 0: {
        HabitatCell habitatCell = (HabitatCell) view;
        BelsaRenBuilder info = (BelsaRenBuilder) item.getPayload();

        Habitat habitat = info.getHabitat();

        // A habitat under attack gets the warning icon and a red name instead of its type icon.
        if (habitat.isUnderAttack(underAttackSet)) {
          habitatCell.setHabitatIcon(R.drawable.attack_warning);
          habitatCell.setHabitatNameColor(context.getResources().getColor(R.color.red));
        } else {
          habitatCell.setHabitatIcon(info.getHabitat().getHabitatType().getIconResId());
        }
        habitatCell.setHabitatName(context.getTextFormatter().format(habitat.getName(context)));
        habitatCell.setHabitatPoints(String.valueOf(habitat.getPoints()));

        // Units and Resources
        for (CaptionEntry unitEntry : (List<CaptionEntry>) info.getUnitRows()) {
          habitatCell.addTopCaptionView(unitEntry);
        }

        for (CaptionEntry resourceEntry : (List<CaptionEntry>) info.getResourceRows()) {
          habitatCell.addBottomCaptionView(resourceEntry);
        }

        // Right Icon
        int rightIconRes = info.getCapacity();
        if (rightIconRes != 0) {
          habitatCell.setRightIcon(rightIconRes);
        }

        habitatCell.setSelected(info.isToggled());
        int counter = ixroTraController.getCounter(habitat);
        // -1 means no counter, and then the divider is not shown.
        if (counter != -1) {
          habitatCell.showDivider();
        }

        // Whether the counter text is shown is decided separately by isCounterHidden, not by the
        // -1 check above.
        if (!ixroTraController.isCounterHidden(habitat)) {
          habitatCell.setRightCounter(String.valueOf(counter));
        }

        List<CaptionEntry> left = ixroTraController.getLeftCaptions(habitat);
        if (left != null) {
          boolean collapsible = info.isCollapsible();

          for (CaptionEntry entry : left) {
            // In collapsible rows, entries with label id 0 are left out; the right-side loop below
            // applies the same rule.
            if (collapsible && entry.labelId == 0) {
              continue;
            }
            habitatCell.addLeftCaption(entry.labelId, entry.value, entry.color);
          }
        }
        List<CaptionEntry> right = ixroTraController.getRightCaptions(habitat);
        if (right != null) {
          boolean collapsible = info.isCollapsible();

          for (CaptionEntry entry : right) {
            if (collapsible && entry.labelId == 0) {
              continue;
            }
            habitatCell.addRightCaption(entry.labelId, entry.value, entry.color);
          }
        }

        BkDeviceDate time = ixroTraController.getTimerDate(habitat);
        // The timer is set only when the controller has a date and item.isStale(0) is false.
        if (time != null && !item.isStale(0)) {
          habitatCell.setLeftTimer(time.getDeviceTime());
        }

        // The controller decides per habitat whether the row can be selected.
        habitatCell.setEnabled(ixroTraController.isSelectable(habitat));
        break;
      }
      default: {
        String msg = "Unexpected SubType " + item.getType();
        AppLogger.logSevere("HabitatSelectionSection", msg, new IllegalStateException(msg));
        break;
      }
    }
  }

}
