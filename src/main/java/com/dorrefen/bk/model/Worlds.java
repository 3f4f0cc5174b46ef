/*
 * Keeps the player's worlds in three lists (connected, recommended and rest) plus the selected
 * world, and calls notifyObservers after setWorlds or select. setWorlds must run first because it
 * creates the lists. Later moves such as connectSelectedNewWorld, removeRejectedWorld and
 * removeFromConnected shift a World between the lists, and they match worlds by equality on id.
 * Lookups scan connected, then recommended, then rest, and return the first match.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ext.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Worlds extends Observable {
	/** The world list of the legacy screens. */
	public static final Worlds current = new Worlds();

	public List<World> connected;
	public List<World> recommended;
	public List<World> rest;
	public World selected;
	
	public void setWorlds(List<World> connectedPartial, List<World> available) {
		this.recommended = new ArrayList<World>();
		this.connected = new ArrayList<World>();
		this.rest = new ArrayList<World>();
		String userLanguageString = Locale.getDefault().getLanguage();
		for (World world : available) {
			boolean foundInConnected = false;
			// Membership is decided by World.equals, which compares ids; the available entry is
			// the one kept, but it takes the last login date and ban state from the partial
			// connected entry.
			for(World connectedWord : connectedPartial) {
				if(connectedWord.equals(world)) {
					world.lastLoginDate = connectedWord.lastLoginDate;
                    world.banned = connectedWord.banned;
					this.connected.add(world);
					foundInConnected = true;
					break;
				}
			}
			
			if(foundInConnected == true) continue;
		
                // A world that is not connected is recommended when its language equals the
                // language code of the device's default locale.
                if (world.language.equals(userLanguageString)) {
                        this.recommended.add(world);
                } else {
                    this.rest.add(world);
                }
		}
		
		sortWorlds();
		
		// The selection prefers the connected world with the latest login, then the first
		// recommended world after sorting, then the first available world.
		if (!this.connected.isEmpty()) {
			int lastConnectedWorldIdx = getLastConnectedWorldId();
            this.selected = this.connected.get(lastConnectedWorldIdx);
        } else if (!this.recommended.isEmpty()) {
			this.selected = this.recommended.get(0);
		} else {
			this.selected = available.get(0);
		}
		notifyObservers();
	}
	
	public void sortWorlds(){
        Collections.sort(connected, WORLD_NAME_COMPARATOR_ASC);
        sortRecommended();
        Collections.sort(rest, WORLD_NAME_COMPARATOR_ASC);
	}
	
	/**
	 * Moves w out of both candidate lists into connected, then re-sorts all three lists.
	 */
	public void removeRejectedWorld(World w) {
	    recommended.remove(w);
	    rest.remove(w);
	    connected.add(w);
	    sortWorlds();
	}
	
	final Comparator<World> WORLD_NAME_COMPARATOR_ASC = new Comparator<World>() {

        @Override
        public int compare(World w1, World w2) {
            return w1.name.compareTo(w2.name); 
        }
    };
    
    final Comparator<World> WORLD_NAME_COMPARATOR_DESC = new Comparator<World>() {

        @Override
        public int compare(World w1, World w2) {
            return w2.name.compareTo(w1.name); 
        }
    };
    
    /**
     * Rebuilds recommended in place so that worlds whose country matches the locale country come
     * first, each group in descending name order; for example, own-country A, B and other-country
     * C, D give B, A, D, C.
     */
    private void sortRecommended() {
        List<World> ownCountry = new ArrayList<World>();
        List<World> otherCountries = new ArrayList<World>();
        for (World w : recommended) {
            if(Locale.getDefault().getCountry().equals(w.country)) ownCountry.add(w);
            else otherCountries.add(w);
        }
        //first: ownCountry
        Collections.sort(ownCountry, WORLD_NAME_COMPARATOR_DESC);
        //second: otherCountries
        Collections.sort(otherCountries, WORLD_NAME_COMPARATOR_DESC);
        
        recommended.clear();
        recommended.addAll(ownCountry);
        recommended.addAll(otherCountries);
    }
    
	public World getWorld(int worlId) {
		// Null lists, as before setWorlds has run, are skipped; an id match in connected wins over
		// one in a later list.
		if (this.connected != null) {
			for (World w : this.connected) {
				if (w.id != null && w.id.intValue() == worlId) {
					return w;
				}
			}
		}
		if (this.recommended != null) {
			for (World w : this.recommended) {
				if (w.id != null && w.id.intValue() == worlId) {
					return w;
				}
			}
		}
		if (this.rest != null) {
			for (World w : this.rest) {
				if (w.id != null && w.id.intValue() == worlId) {
					return w;
				}
			}
		}
		return null;
	}
	
	public World getWorldByName(String worldName) {
	    // The name match is exact and case-sensitive, and the lists are scanned in the same order
	    // as in getWorld.
	    if (this.connected != null) {
            for (World w : this.connected) {
                if (w.name != null && w.name.equals(worldName)) {
                    return w;
                }
            }
        }
	    if (this.recommended != null) {
            for (World w : this.recommended) {
                if (w.name != null && w.name.equals(worldName)) {
                    return w;
                }
            }
        }
	    if (this.rest != null) {
            for (World w : this.rest) {
                if (w.name != null && w.name.equals(worldName)) {
                    return w;
                }
            }
        }
	    return null;
	}
	
	public void select(World world) {
		this.selected = world;
		notifyObservers();
	}
	
	public boolean userKnown() {
		// Uses World.equals, so this is true whenever connected holds a world with the selected
		// world's id.
		return this.connected.contains(this.selected);
	}
	
	public boolean isRejectedWorld(BkContext context, World w) {
	    return  context.rejectedWorlds.contains(w.id);
	}
	
	public void removeFromConnected(Integer worldId){
	    World world = null;
	    if (this.connected != null) {
            for (World w : this.connected) {
                if (w.id != null && w.id.intValue() == worldId.intValue()) {
                    world = w;
                    break;
                }
            }
        }
	    if(world != null){
	        world.lastLoginDate = null;
    	    connected.remove(world);
            String userCountryString = Locale.getDefault().getCountry();
            // Clears the removed world's last login and moves it to recommended when its country
            // matches the locale country, otherwise to rest; neither list is re-sorted.
            if (world.country.equals(userCountryString)) {
                    this.recommended.add(world);
            } else {
                this.rest.add(world);
            }
	    }
	    // The selection moves only when the removed id was the selected one, to the first entry of
	    // connected, then recommended, then rest.
	    if(worldId.intValue() == selected.id.intValue()){
	        if (!this.connected.isEmpty()) {
	            this.selected = this.connected.get(0);
	        } else if (!this.recommended.isEmpty()) {
                this.selected = this.recommended.get(0);
            } else {
                this.selected = rest.get(0);
            }
	    }
	}

    public void connectSelectedNewWorld() {
        this.recommended.remove(selected);
        this.rest.remove(selected);
        this.connected.add(selected);
        // Only connected is re-sorted; removing selected from the other lists keeps their order.
        Collections.sort(this.connected, WORLD_NAME_COMPARATOR_ASC);
    }
    
    public int getLastConnectedWorldId() {
        Date lastConnected = null;
        int worldId = 0;
        for (World w : this.connected) {
            // Returns an index into connected, not a world id. A world becomes the best so far
            // when no date is held yet or its date is later; for example, dates null, t2, t1 with
            // t1 before t2 give index 1, and an empty list gives 0.
            if (lastConnected == null || (lastConnected != null && w.lastLoginDate != null && lastConnected.before(w.lastLoginDate))) {
                lastConnected = w.lastLoginDate;
                worldId = this.connected.indexOf(w);
            }
        }
        return worldId;
    }
}
