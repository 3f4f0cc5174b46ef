/*
 * Binds each view of the reservation settings list from its item. Slider items of types 0 and 1
 * take their range from the session settings and their position from the ValueHolder payload.
 * Interactive cells show the share button (type 2), an outgoing pending request (3), an incoming
 * pending request (4) or an active sharing (5), named after the other alliance. Item types and
 * payloads are the ones built by the settings model and handled by the settings event listener.
 */
package app.reservation;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import binding.BaseSection;
import app.section.cell.InteractiveCell;
import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import sectionlist.ValueUtils;
import app.util.AppLogger;
import app.util.IconFactory;

public class HabitatReservationSettingsSection extends BaseSection {
    public HabitatReservationSettingsSection(final Itemized field_, final BkActivity context_, final EventListener listener_) {
        super(field_, context_, listener_);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        // Sliders are matched by item class before the view is tested, in the same order the event
        // listener uses.
        if (item.hasItemClass(BkSlider.class)) {
            final BkSlider slider = (BkSlider) view;
            switch (item.getType()) {
                // Reservations per player run from 1 to the session's maximum in steps of 1, and
                // the whole range is available.
                case 0:
                    slider.setMax(context.session.settings.maxReservationsPerPlayer);
                    slider.setMin(1);
                    slider.setMaxAvailable(this.context.session.settings.maxReservationsPerPlayer);
                    slider.setProgressStep(1);
                    // Button texts are reset before the progress is set, and the labels are
                    // updated after it; the payload is the model's holder, read as an int.
                    slider.resetButtonTexts();
                    final int reservationLimit = ValueUtils.asInt(item.getPayload());
                    slider.setProgress(reservationLimit);
                    slider.updateLabels();
                    return;
                // The period slider spans the session's minimum to maximum days, and its text
                // shows the current day count, matching what the listener writes on each change.
                // For example, payload 3 gives x1_d_days formatted with 3.
                case 1:
                    slider.setMax(this.context.session.settings.maxReservationDays);
                    slider.setMin(this.context.session.settings.minReservationDays);
                    slider.setMaxAvailable(this.context.session.settings.maxReservationDays);
                    slider.setProgressStep(1);

                    final int days = ValueUtils.asInt(item.getPayload());
                    slider.setText(context.getString(R.string.x1_d_days, days));

                    slider.resetButtonTexts();
                    slider.setProgress(days);
                    break;
                default:
                    String message = "Unexpected SubType" + item.getType();
                    AppLogger.logWarning("HabitatReservationSettingsSection", message, new IllegalStateException(message));
            }
        } else if (view instanceof InteractiveCell) {
            String message;
            switch (item.getType()) {
                case 2:
                    ((ButtonCell) view).setPrimaryText(context.getString(R.string.share));
                    return;
                // For an outgoing request the other side is the target alliance; the arrow icon
                // marks a row whose select opens that alliance in the listener.
                case 3: {
                    final PrimaryCell primaryCell = (PrimaryCell) view;
                    final AllianceSharing allianceSharing = (AllianceSharing) item.getPayload();
                    primaryCell.setLeftIcon(IconFactory.getRelationshipIcon(allianceSharing.getTargetAlliance().getRelationship(context.session.player)));
                    primaryCell.setPrimaryText(context.getNameFormatter().format(allianceSharing.getTargetAlliance().getName()));
                    primaryCell.setRightIcon(R.drawable.clickable_arrow);
                    return;
                }
                // For an incoming request the other side is the source alliance, so the icon and
                // name come from it.
                case 4: {
                    final PrimaryCell primaryCell = (PrimaryCell) view;
                    final AllianceSharing allianceSharing = (AllianceSharing) item.getPayload();
                    primaryCell.setLeftIcon(IconFactory.getRelationshipIcon(allianceSharing.getSourceAlliance().getRelationship(context.session.player)));
                    primaryCell.setPrimaryText(context.getNameFormatter().format(allianceSharing.getSourceAlliance().getName()));
                    primaryCell.setRightIcon(R.drawable.clickable_arrow);
                    return;
                }
                // An active sharing sent by the own alliance shows the target's name with no
                // relationship icon, and one received shows the source's name and icon. For
                // example, with own alliance 7, a sharing from 7 to 12 shows 12's name only.
                case 5: {
                    final PrimaryCell primaryCell = (PrimaryCell) view;
                    final AllianceSharing allianceSharing = (AllianceSharing) item.getPayload();
                    if(allianceSharing.getSourceAllianceId() == this.context.session.player.getAlliance().getId()){
                        primaryCell.setPrimaryText(context.getNameFormatter().format(allianceSharing.getTargetAlliance().getName()));
                    } else {
                        primaryCell.setLeftIcon(IconFactory.getRelationshipIcon(allianceSharing.getSourceAlliance().getRelationship(context.session.player)));
                        primaryCell.setPrimaryText(context.getNameFormatter().format(allianceSharing.getSourceAlliance().getName()));
                    }
                    return;
                }
                // Unknown types are logged and the view is left as it was.
                default:
                    message = "Unexpected SubType" + item.getType();
                    AppLogger.logWarning("HabitatReservationSettingsSection", message, new IllegalStateException(message));
                    return;
            }
        }
    }
}
