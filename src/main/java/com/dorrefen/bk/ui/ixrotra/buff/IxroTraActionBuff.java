/*
 * Registers the banner-raising mass action, which is offered only when the game config enables
 * banners. Running it opens the banner habitat list.
 */
package com.dorrefen.bk.ui.ixrotra.buff;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;

/**
 * Mass action: banners raised in several habitats.
 */
public class IxroTraActionBuff extends IxroTraAction {

    /**
     * Kept because isAvailable reads bannersEnabled from it after construction.
     */
    private final GameConfig settings;

    public IxroTraActionBuff(GameConfig settings, int numberOfHabitats, BkContext context) {
        super(8, R.string.raise_the_banners, R.drawable.buff_all_buffs, settings, numberOfHabitats, context);
        this.settings = settings;
    }

    @Override
    public boolean isAvailable() {
        return settings.bannersEnabled;
    }

    @Override
    public void execute(ListViewController controller) {
        // Opens the list with no arguments; that screen works out on its own which banners each
        // habitat can raise.
        IxroTraControllerBuff.show(controller);
    }
}
