/*
 * Binds a world row in the picker: a flag icon from the country, the world name and an optional
 * secondary line. When there is a last-login time, the secondary line shows vacation or login
 * status, and which one depends on whether the item is stale. Without a last login, it shows the
 * language name.
 */
package app.fenravo;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.util.Flags;

import app.pelnefen.PlayerProfile;
import app.listeners.SectionCommandHandler;
import app.section.cell.PrimaryCell;

import sectionlist.Itemized;
import sectionlist.SectionItem;

import binding.BaseSection;

import java.util.Locale;

import app.util.AppLogger;

public class WorldSelectionSection extends BaseSection {

  public WorldSelectionSection(Itemized sectionItems, BkActivity activity, EventListener eventListener,
      SectionCommandHandler sectionCommandHandler) {
    super(sectionItems, activity, eventListener, sectionCommandHandler);
  }

  @Override
  public void bindView(View view, SectionItem item) {
    switch (item.getType()) {
      case 0:
        PrimaryCell primaryCell = (PrimaryCell) view;
        PlayerProfile world = (PlayerProfile) item.getPayload();
        primaryCell.setLeftIcon(Flags.getFlagIcon(world.country));
        primaryCell.setPrimaryText(world.name);
        // With no last login, the language name is shown unless the country's flag icon is the
        // battle drawable. Locale.getDisplayName uses the device's default locale, so "de" shows
        // as "German" on an English device.
        if (world.lastLogin != null) {
          // Stale means show_last_login is true, which makes setVacationStatus take its last-login
          // branch.
          boolean show_last_login = item.isStale(0);
          setVacationStatus(primaryCell, world, show_last_login);
        } else if (Flags.getFlagIcon(world.country) != R.drawable.battle) {
          primaryCell.setSecondaryText(new Locale(world.language)
              .getDisplayName());
        }
        break;
      default:
        String message = "Unexpected SubType" + item.getType();
        AppLogger.logWarning("WorldSelectionSection", message, new IllegalStateException(message));
        break;
    }
  }

  /**
   * When enabled is false, this shows a countdown to an upcoming vacation or the minimum vacation
   * time left, and sets no text otherwise. When enabled is true, a finished vacation shows the
   * active-vacation string and anything else shows the formatted last-login date.
   */
  private void setVacationStatus(PrimaryCell primaryCell, PlayerProfile world, boolean enabled) {
    if (!enabled) {
      if (world.isVacationUpcoming()) {
        primaryCell.setSecondaryText(context.getString(R.string.vacation_mode_starts_in_x1_s,
            world.vacationStart.formatRemaining()));
      } else if (world.isOnVacation()) {
        primaryCell.setSecondaryText(context.getString(R.string.minimum_vacation_time_left_x1_s,
                world.vacationEnd.formatRemaining()));
      }
    } else {
      if (world.isVacationOver()) {
        primaryCell.setSecondaryText(context.getString(R.string.vacation_mode_active));
      } else {
        primaryCell.setSecondaryText(world.lastLogin.formatDate(context));
      }
    }
  }
}
