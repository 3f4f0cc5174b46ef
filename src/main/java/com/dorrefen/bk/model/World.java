/*
 * Describes one game world: its address, locale data and status, plus the player's last login and
 * ban state. Identity rests only on id, because equals and hashCode ignore every other field, so
 * two World objects with the same id match in list lookups. The two ban helpers turn the nested
 * BannedState into localized text and need banned to be set.
 */
package com.dorrefen.bk.model;

import android.text.format.DateFormat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.net.URL;
import java.util.Date;

public class World {

    public Integer id;
    public String name;
    public URL url;
	public URL mapURL;
    public String language;
    public String country;
    public Date lastLoginDate;
    public Status worldStatus;
    public BannedState banned;

    @Override
    public String toString() {
            return this.name;
    }

    @Override
    public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
    }

    @Override
    public boolean equals(Object obj) {
            if (this == obj)
                    return true;
            if (obj == null)
                    return false;
            if (!(obj instanceof World))
                    return false;
            World other = (World) obj;
            if (id == null) {
                    if (other.id != null)
                            return false;
            } else if (!id.equals(other.id))
                    return false;
            return true;
    }

    public static class Status {
            public String description;
            public Integer id;
    }

    public String getBanMessage(BkContext context) {
        // Builds the ban note, a newline, then the active_from_to string filled with the start and
        // end dates in the context's date format.
        String msg = banned.banNote + "\n";
        msg = msg +  context.getString(R.string.active_from_to, DateFormat.getDateFormat(context).format(banned.startBanDate), DateFormat.getDateFormat(context).format(banned.endBanDate));
        return msg;
    }
    
    public String getBanTitle(BkContext context) {
        String msg = "";
        // Only warn levels 1 to 3 map to a title; any other value returns the empty string.
        switch(banned.warnLevel){
            case 1: msg = context.getString(R.string.warning_for_world);
                    break;
            case 2: msg = context.getString(R.string.temporarily_banned_from_world);
                    break;
            case 3: msg = context.getString(R.string.banned_from_world);
                    break;
        }
        return msg;
    }
    
	public static class BannedState {
		public String banNote;
		public Date endBanDate;
		public Date startBanDate;
		public Integer warnLevel;
	}
}
