/*
 * Handles selections on the relation-choice rows built by AllianceRelationshipItemProvider. On a
 * select event for a subtype 0 row, it unpacks the Pair payload (relation type, alliance) and runs
 * a network request through the controller. The request sets the session's diplomatic relation
 * toward that alliance, and the sections are reloaded when the request starts.
 */
package bk.alliance.diplomacy;

import android.util.Pair;

import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;
import network.NetworkRequest;

public class ChangeAllianceRelationshipEventListener extends BaseListener {
    public ChangeAllianceRelationshipEventListener(ListViewController listViewController) {
        super(listViewController);
    }

    @Override
    public boolean handleEvent(SectionEvent sectionEvent) {
        InteractiveCell cell = (InteractiveCell) sectionEvent.getView();
        // Subtype 0 is the only type the provider builds; any other type is logged and not
        // consumed.
        if (sectionEvent.getItem().getType() != 0) {
            String str = "Unexpected SubType" + sectionEvent.getItem().getType();
            AppLogger.logWarning("ChangeAllianceRelationshipEventListener", str, new IllegalStateException(str));
            return false;
        }
        if (cell.isSelectEvent(sectionEvent)) {
            Pair pair = (Pair) sectionEvent.getItem().getPayload();
            // These values are final so the anonymous request below can capture them.
            final int intValue = ((Integer) pair.first).intValue();
            final PublicAlliance publicAlliance = (PublicAlliance) pair.second;
            this.controller.runRequest(new NetworkRequest() {
                @Override 
                public void execute() throws NetworkException {
                    // Runs inside the request's execute, which is declared to throw
                    // NetworkException.
                    ChangeAllianceRelationshipEventListener.this.context.session.setDiplomaticRelation(publicAlliance.getId(), intValue);
                }

                @Override 
                public void onStart() {
                    // The reload happens in onStart, which is a separate callback from execute.
                    ChangeAllianceRelationshipEventListener.this.controller.reloadSections();
                }
            });
            return true;
        }
        return false;
    }
}
