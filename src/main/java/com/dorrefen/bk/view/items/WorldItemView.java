/*
 * A row for one World: setWorld shows the flag for its country, its name and an info line, then
 * makes the whole row clickable so a tap reports that world to the selection listener. The info
 * line shows the last login as a date and time in the device's formats when one exists, and
 * otherwise the display name of the world's language.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.World;
import com.dorrefen.bk.util.Flags;

import java.util.Locale;

public class WorldItemView extends ValueTextItem {
    
    public interface OnSelectionListener{
        void OnWorldSelected(World world);
    }
    
    private OnSelectionListener listener;
    
    public WorldItemView(Context context) {
        this(context, null);
    }

    public WorldItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_world_item, this);
    }
    
    public void setWorld(final World world){
        ImageView iconView = (ImageView)findViewById(R.id.icon);
        iconView.setImageResource(Flags.get(world.country));
        
        TextView nameView = (TextView)findViewById(R.id.name);
        nameView.setText(world.name);
        
        TextView infoView = (TextView)findViewById(R.id.info);
        if(world.lastLoginDate != null){
            // Date and time are joined by a single space, e.g. a short date followed by a time
            // such as 14:05.
            infoView.setText(DateFormat.getDateFormat(this.getContext()).format(world.lastLoginDate) + " " + DateFormat.getTimeFormat(this.getContext()).format(world.lastLoginDate));
        }else{
            Locale locale = new Locale(world.language);
            infoView.setText(locale.getDisplayName());
        }
        
        this.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so setOnSelectionListener may be called
                // before or after setWorld.
                listener.OnWorldSelected(world);
            }
        });
    }
    
    public void setOnSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }

}
