/*
 * Caption row on CaptionViewItem that only inflates the market rate layout into itself.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.CaptionViewItem;

public class MarketRateView extends CaptionViewItem {
    public MarketRateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_market_rate_item, this);
    }
}
