/*
 * Section event listener that consumes nothing: every event reaches handleEvent and is reported as
 * unhandled by returning false, so no row action runs.
 */
package app.player;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import app.listeners.BaseListener;

public class NoOpSectionEventListener extends BaseListener {
    public NoOpSectionEventListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        //nothing to be done
        return false;
    }
}
