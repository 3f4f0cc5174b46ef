/*
 * Fills the alliance profile list rows according to each item's type. Each case casts the view to
 * the cell class it expects and, where needed, casts the payload to an alliance or an Integer
 * count, then sets the text and icons. Read-only mode is read once, when the section is built, and
 * it only decides whether the edit-description button is enabled. An unknown type is logged as a
 * warning and the view is left untouched.
 */
package app.alliance;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.PublicAlliance;

import app.section.cell.ButtonCell;
import app.section.cell.InputCell;
import app.section.cell.LinkifiedTextCell;
import app.section.cell.PrimaryCell;

import app.util.AppLogger;
import app.util.IconFactory;

import sectionlist.Itemized;
import sectionlist.SectionItem;

import binding.BaseSection;

public class AllianceProfileSection extends BaseSection {
  /**
   * Copied from the session settings at construction, so later changes to the read-only setting
   * are not seen by an existing section.
   */
  private final boolean readOnly;

  public AllianceProfileSection(Itemized sectionItems, BkActivity activity,
      EventListener eventListener) {
    super(sectionItems, activity, eventListener);
    // Uses the context field inherited from the superclass, which is available only after the
    // super call above.
    this.readOnly = context.session.settings.readOnlyMode;
  }

  /**
   * Each case assumes the list created the matching cell for that item type; if the cell class
   * differs, the cast throws ClassCastException. Every case reads its own payload, so item types
   * that carry different objects can share this method.
   */
  @Override
  public void bindView(View view, SectionItem item) {
    switch (item.getType()) {
      case 0: {
        InputCell inputCell = (InputCell) view;
        // Row 0 needs an Alliance payload, not just any PublicAlliance, because of the cast. The
        // name goes through the context's text filter before it is placed in the editable field.
        PublicAlliance alliance = (Alliance) item.getPayload();

        inputCell.setPrimaryText(R.string.nickname);
        inputCell.setRightEditText(context.getTextFilter().filter(alliance.getName()));
        inputCell.refreshInput();

        break;
      }
      case 1: {
        PrimaryCell primaryCell = (PrimaryCell) view;
        PublicAlliance alliance = (PublicAlliance) item.getPayload();

        primaryCell.setLeftIcon(R.drawable.button_alliance);
        primaryCell.setPrimaryText(context.getTextFilter().filter(alliance.getName()));

        // The short-circuit order matters: getAlliance() is only reached when the player has an
        // alliance. Any other alliance gets an icon from its relationship to the player, and the
        // player's own alliance gets the fixed relationship code 5.
        if (!context.session.player.hasAlliance()
            || context.session.player.getAlliance().getId() != alliance.getId()) {
          primaryCell.setRightIcon(IconFactory.relationshipIcon(
              alliance.getRelationship(context.session.player)));
        } else {
          // the player's own alliance
          primaryCell.setRightIcon(IconFactory.relationshipIcon(5));
        }

        break;
      }
      case 2: {
        PrimaryCell primaryCell = (PrimaryCell) view;
        PublicAlliance alliance = (PublicAlliance) item.getPayload();

        primaryCell.setPrimaryText(R.string.points);
        primaryCell.setRightText(String.valueOf(alliance.getPoints()));

        break;
      }
      case 3: {
        PrimaryCell primaryCell = (PrimaryCell) view;
        PublicAlliance alliance = (PublicAlliance) item.getPayload();

        primaryCell.setPrimaryText(R.string.average_points);
        primaryCell.setRightText(String.valueOf(alliance.getAveragePoints()));

        break;
      }
      case 4: {
        PrimaryCell primaryCell = (PrimaryCell) view;
        PublicAlliance alliance = (PublicAlliance) item.getPayload();

        primaryCell.setPrimaryText(R.string.rank);
        // Rank and member count both show their number next to a clickable arrow. The points rows
        // above show plain text with no arrow.
        primaryCell.setRightIconAndText(R.drawable.clickable_arrow,
            String.valueOf(alliance.getRank()));

        break;
      }
      case 5: {
        PrimaryCell primaryCell = (PrimaryCell) view;
        PublicAlliance alliance = (PublicAlliance) item.getPayload();

        primaryCell.setPrimaryText(R.string.members);
        primaryCell.setRightIconAndText(R.drawable.clickable_arrow,
            String.valueOf(alliance.getMemberCount()));

        break;
      }
      case 6: {
        LinkifiedTextCell linkifiedTextCell = (LinkifiedTextCell) view;
        PublicAlliance alliance = (PublicAlliance) item.getPayload();

        // The null check comes first, so length() is never called on null. A null or empty
        // description both show the placeholder string, and any other text is formatted by the
        // linkified cell.
        if (alliance.getDescription() == null || alliance.getDescription().length() == 0) {
          linkifiedTextCell.setText(R.string.no_description);
        } else {
          linkifiedTextCell.formatText(alliance.getDescription());
        }

        break;
      }
      case 7: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setPrimaryText(R.string.edit_description);
        // Disabled, not hidden, in read-only mode, so the row layout stays the same.
        buttonCell.setEnabled(!readOnly);

        break;
      }
      case 8: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setLeftIcon(R.drawable.pasteboard_alliance_icon);
        buttonCell.setPrimaryText(R.string.copy_alliance_link);

        break;
      }
      case 9: {
        ButtonCell buttonCell = (ButtonCell) view;
        PublicAlliance alliance = (PublicAlliance) item.getPayload();

        // The relationship is worked out again against the current player on every bind, so the
        // icon follows changes once the row is rebound.
        buttonCell.setLeftIcon(IconFactory.relationshipIcon(
            alliance.getRelationship(context.session.player)));
        buttonCell.setPrimaryText(R.string.diplomacy_relationship);

        break;
      }
      // Rows 10 to 17 are action buttons that read no payload and only set a label and, for some,
      // an icon.
      case 10: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setPrimaryText(R.string.accept_invitation);

        break;
      }
      case 11: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setPrimaryText(R.string.decline_invitation);

        break;
      }
      case 12: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setPrimaryText(R.string.approve);

        break;
      }
      case 13: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setPrimaryText(R.string.reject);

        break;
      }
      case 14: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setPrimaryText(R.string.reject_sharing_reservations);

        break;
      }
      case 15: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setPrimaryText(R.string.withdraw_request);

        break;
      }
      case 16: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setLeftIcon(R.drawable.icon_applyto_alliance);
        buttonCell.setPrimaryText(R.string.sent_application);

        break;
      }
      case 17: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setLeftIcon(R.drawable.icon_reject_alliance);
        buttonCell.setPrimaryText(R.string.revoke_application);

        break;
      }
      case 18: {
        PrimaryCell primaryCell = (PrimaryCell) view;
        // Rows 18 and 19 carry an Integer count that is unboxed here; a null payload would throw
        // NullPointerException.
        int castles = (Integer) item.getPayload();

        primaryCell.setPrimaryText(R.string.castles);
        primaryCell.setRightText(String.valueOf(castles));

        break;
      }
      case 19: {
        PrimaryCell primaryCell = (PrimaryCell) view;
        int fortresses = (Integer) item.getPayload();

        primaryCell.setPrimaryText(R.string.no_of_fortresses);
        primaryCell.setRightText(String.valueOf(fortresses));

        break;
      }
      case 20: {
        PrimaryCell primaryCell = (PrimaryCell) view;

        primaryCell.setPrimaryText(R.string.alliance_rankings);
        // The rankings row reads no payload and shows only a label and a navigation arrow.
        primaryCell.setRightIcon(R.drawable.clickable_arrow);

        break;
      }
      case 21: {
        ButtonCell buttonCell = (ButtonCell) view;

        buttonCell.setPrimaryText(R.string.alliance_statistics_button);
        buttonCell.setLeftIcon(R.drawable.button_statistics);
        buttonCell.setRightIcon(R.drawable.clickable_arrow);

        break;
      }
      default:
        // The type is joined without a space, so type 22 logs "Unexpected SubType22". The
        // exception is only passed to the logger for a stack trace; it is never thrown, and
        // binding goes on.
        String message = "Unexpected SubType" + item.getType();
        AppLogger.logWarning("AllianceProfileSection", message,
            new IllegalStateException(message));
        break;
    }
  }
}
