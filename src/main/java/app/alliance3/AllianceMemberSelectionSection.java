package app.alliance3;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.util.AlliancePermission;

import app.ui.section.SectionCellView;
import app.util.AppLogger;
import app.listeners.SelectionHandler;

import binding.BaseSection;

import sectionlist.SectionItem;

/**
 * The {@code AllianceMemberSelectionSection} class is a custom {@link BaseSection}
 * for managing the selection of alliance members within a section-based list.
 * It supports multiple view types (player, write message, finish and select all)
 * and uses {@link SelectionHandler} to show the selected items.
 */
public class AllianceMemberSelectionSection extends BaseSection {

    // region Properties

    /**
     * Holds the selection state of the members.
     */
    private final SelectionHandler selectionHandler;

    // endregion


    // region Life-Cycle

    /**
     * Constructs a new {@code AllianceMemberSelectionSection}.
     *
     * @param dataSource      The data source providing section items.
     * @param context         The current activity context.
     * @param eventListener   Listener for handling view events.
     * @param selectionHandler Handler for managing selection state.
     */
    public AllianceMemberSelectionSection(AllianceMemberSelectionDataSource dataSource, BkActivity context, final EventListener eventListener, SelectionHandler selectionHandler) {
        super(dataSource, context, eventListener);

        this.selectionHandler = selectionHandler;
    }

    // endregion

    // region Abstract Operations

    /**
     * Binds data to the given {@link View} based on the provided {@link SectionItem}.
     *
     * @param toBeConfigured The view to be bound with data.
     * @param section        The current section item containing metadata and payload.
     */
    @Override
    public void bindView(View toBeConfigured, SectionItem section) {
        // Only SectionCellView items are bound here; spacers and other items keep their default
        // view.
        if (section.hasItemClass(SectionCellView.class)) {
            final SectionCellView cell = (SectionCellView) toBeConfigured;

            switch (section.getType()) {
                case 1: {
                    cell.setPrimaryText(R.string.write_message);
                    cell.setLeftIcon(R.drawable.button_messages);

                    cell.setButtonMode(true);
                }
                break;
                case 2: {
                    cell.setPrimaryText(R.string.finish);

                    cell.setButtonMode(true);
                }
                break;
                case 3: {
                    // The label follows the selection state, matching the toggle done by the event
                    // listener for type 3.
                    cell.setPrimaryText(this.selectionHandler.isActive() ? R.string.remove_all_markers : R.string.select_all);
                    cell.setButtonMode(true);
                }
                break;
                case 0: {
                    final PublicPlayer player = (PublicPlayer) section.getPayload();

                    cell.setPrimaryText(context.getTextFormatter().format(player.getName(this.context)));
                    cell.setSecondaryText(context.getString(R.string.xd_points, player.getPoints()));

                    cell.setLeftIcon(AlliancePermission.getIcon(player.getAlliancePermission()));

                    // The checkbox state is read from the shared handler on every bind, so rows
                    // must be reloaded after the selection changes.
                    cell.setCheckboxSelection(this.selectionHandler.getItems(), player.getId(), true);
                }
                break;
                default: {
                    String errorMsg = "Unexpected SubType" + section.getType();
                    AppLogger.logWarning(AllianceMemberSelectionSection.class.getSimpleName(), errorMsg, new IllegalStateException(errorMsg));
                }
                break;
            }
        }
    }

    // endregion

}
