/*
 * Fills PrimaryCells for the rows produced by HabitatSectionBuilder, chosen by subtype. The rows
 * are a conquest-points entry, an artifacts entry, a silver count with a limit note, a silver
 * exchange row with one caption per rate, and a rename entry showing the current habitat name.
 * Silver and its limit are read on every bind, so the cells follow the player's current values.
 */
package app.building;

import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.Player;

import app.modifier.Trade;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.SectionItem;

public class HabitatNameSection extends BaseSection {

  public HabitatNameSection(sectionlist.BaseSection data, BkActivity context, EventListener listener) {
    super(data, context, listener);
  }

  @Override public void bindView(View view, SectionItem item) {
    // Read fresh on each bind, unlike the snapshot held by HabitatEventListener.
    Player player = context.session.player;
    int currentCount = player.getSilver();
    int maxCount = player.getSilverLimit();

    switch (item.getType()) {
      case HabitatSectionBuilder.SUB_TYPE_MULTI_HABITAT_CONTROLLER: {
        PrimaryCell cell = (PrimaryCell) view;
        Trade conquestPointsResource = (Trade) context.session.gameModel.gameResourceList.findById(7);
        // If the resource lookup fails, icon and name are left unset but the points value is still
        // shown.
        if (conquestPointsResource != null) {
          cell.setLeftIcon(conquestPointsResource.getIconResId(context));
          cell.setPrimaryText(conquestPointsResource.getName(context));
        }
        cell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(context.session.player.getConquestPoints()));
        break;
      }
      case HabitatSectionBuilder.SUB_TYPE_INFO: {
        PrimaryCell cell = (PrimaryCell) view;
        cell.setLeftIcon(R.drawable.artifact_icon);
        cell.setPrimaryText(context.getString(R.string.artifacts));
        cell.setRightIcon(R.drawable.info_icon);
        break;
      }
      case HabitatSectionBuilder.SUB_TYPE_POPULATION: {
        PrimaryCell cell = (PrimaryCell) view;
        Trade wanted = (Trade) context.session.gameModel.gameResourceList.findById(6);
        if (wanted != null) {
          cell.setLeftIcon(wanted.getIconResId(context));
          cell.setPrimaryText(wanted.getName(context));
        }
        cell.setRightText(String.valueOf(context.session.player.getSilver()));
        // The note appears only at or above the limit; nothing clears it otherwise.
        if (currentCount >= maxCount) {
          cell.setSecondaryText(R.string.limit_reached);
        }
        break;
      }
      case HabitatSectionBuilder.SUB_TYPE_SILVER: {
        PrimaryCell cell = (PrimaryCell) view;
        Trade wanted = (Trade) context.session.gameModel.gameResourceList.findById(6);
        if (wanted != null) {
          cell.setLeftIcon(wanted.getIconResId(context));
          cell.setPrimaryText(wanted.getName(context));
        }
        // The payload is the rate map the builder attaches; each key is a resource id and each
        // value its amount, so an entry with value 5 shows as "1 : 5". Ids that do not resolve get
        // no caption.
        SparseIntArray rate = (SparseIntArray) item.getPayload();
        for (int i = 0; i < rate.size(); i++) {
          int type = rate.keyAt(i);
          int amount = rate.valueAt(i);
          Trade resource = (Trade) context.session.gameModel.gameResourceList.findById(type);
          if (resource != null) {
            cell.addCaption(resource.getIconResId(context), "1 : " + amount);
          }
        }
        // Disabled once silver reaches the limit, e.g. 200 of 200.
        cell.setEnabledWithClicks(currentCount < maxCount, true);
        break;
      }
      case HabitatSectionBuilder.SUB_TYPE_HABITAT_NAME: {
        PrimaryCell cell = (PrimaryCell) view;
        cell.setPrimaryText(context.getString(R.string.rename_habitat));
        // The payload is the habitat name stored by the builder; a null payload would print as
        // "null".
        String habitatName = String.valueOf(item.getPayload());
        cell.setRightText(context.getTextFormatter().format(habitatName));
        break;
      }
      default: {
        String msg = "Unexpected SubType" + item.getType();
        AppLogger.logWarning("HabitatNameSection", msg, new IllegalStateException(msg));
        break;
      }
    }
  }

}
