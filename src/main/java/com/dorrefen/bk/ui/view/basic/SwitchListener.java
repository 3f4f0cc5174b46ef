/*
 * Callback handed the button view chosen in a switch row.
 */
package com.dorrefen.bk.ui.view.basic;

import android.view.View;

/**
 * Hears which button of a SwitchView was selected.
 */
public interface SwitchListener {
    void onSwitch(View selectedButton);
}
