/*
 * An item list that builds one WorldItemView row per world and hands each row the current
 * selection listener.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorrefen.bk.model.World;
import com.dorrefen.bk.view.items.WorldItemView;

import java.util.List;

/**
 * An {@link ItemListView} of {@link com.dorrefen.bk.view.items.WorldItemView}s.
 */
public class WorldItemListView extends ItemListView {

    /**
     * Copied into each row when it is created; null leaves rows without a listener.
     */
    private WorldItemView.OnSelectionListener listener;

    public WorldItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionListener(WorldItemView.OnSelectionListener listener) {
        this.listener = listener;
    }

    public void setWorlds(List<World> worlds) {
        // An empty list hides the whole view; a non-empty one appends rows after any existing
        // items without replacing them or making the view visible again.
        if (worlds.isEmpty()){
            this.setVisibility(View.GONE);
        } else {
            for (World world : worlds) {
                WorldItemView worldItem = new WorldItemView(getContext());
                worldItem.setWorld(world);
                worldItem.setOnSelectionListener(listener);
                addView(worldItem);
            }
        }
    }

}
