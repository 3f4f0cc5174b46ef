/*
 * Holds the public habitats that lie in one block of the map, laid out in an 8 by 8 grid.
 * updateFrom takes the bounds, source key and an expiry ten minutes ahead from a HabitatTile.
 * loadHabitats then passes the tile's habitat ids to a BlockLoader, whose Source looks each
 * habitat up in the database and puts it in the grid cell matching its map position relative to
 * the block's top-left corner. getHabitats returns what the loader holds, equality compares bounds
 * only, and the hash uses the left and top edges, so updateFrom must run before those, loading and
 * toString.
 */
package app.habitat;

import android.graphics.Rect;

import app.loader.BlockLoader;

import model.Identifiable;

import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.HashMap;
import java.util.Map;

import mapmodel.HabitatTile;

public class HabitatBlock implements Identifiable {
  //**** CONSTANTS
  public static final int SIZE = 8;
  //**** FIELDS
  private final BlockLoader loader = new BlockLoader(new BlockLoader.Source() {
    @Override
    public Class getValueClass() {
      return HabitatBlock.class;
    }

    @Override
    public PublicHabitat[][] loadHabitats(final IDatabase database, final int[] habitatIds) {
      // The grid is always SIZE by SIZE. Positions without a habitat stay null, and the whole grid
      // stays empty when there is no database or there are no ids.
      final int w = HabitatBlock.SIZE, h = HabitatBlock.SIZE;
      PublicHabitat[][] res = new PublicHabitat[w][h];
      if(database != null && habitatIds != null && habitatIds.length > 0) {
        // index the habitats by their map coordinates "x_y"
        Map<String, PublicHabitat> habitats = new HashMap<>();
        for (int habitatId : habitatIds) {
          final PublicHabitat habitat = database.findPublicHabitat(habitatId);
          if(habitat!=null) {
            // The key joins map x and y with an underscore; for example, (18, 25) becomes "18_25".
            // A later habitat at the same position replaces an earlier one, and ids the database
            // does not find are skipped.
            habitats.put(habitat.getMapX() + "_" + habitat.getMapY(), habitat);
          }
        }
        for(int x=0; x<w; x++) {
          for(int y=0; y<h; y++) {
            // Uses the enclosing block's bounds, so updateFrom must have set them. For example,
            // with left 16 and top 24, x 2 and y 1 look up "18_25" and store the result at
            // res[1][2], so the first index is the row.
            PublicHabitat ph = habitats.get((bounds.left+x) + "_" + (bounds.top+y));
            res[y][x] = ph;
          }
        }
      }
      return res;
    }
  });
  //**** METHODS
  public int getIndex() {
    // Column left/SIZE plus row top/SIZE times 32000. For example, left 16 and top 24 give 2 + 3 *
    // 32000 = 96002. HabitatBlockCache.getBlock builds its keys the same way.
    return bounds.left / SIZE + (bounds.top / SIZE) * 32000;
  }
  //**** GETTERS & SETTERS
  public Rect getBounds() {
    return bounds;
  }

  public PublicHabitat[][] getHabitats() {
    return (PublicHabitat[][]) this.loader.get();
  }

  public boolean isExpiredAt(long millis) {
    // The comparison is strict, so a block whose expiry equals millis is not yet expired.
    return this.expiryTime < millis;
  }

  //**** OVERRIDDEN METHODS
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof HabitatBlock))
      return false;
    HabitatBlock other = (HabitatBlock) obj;
    // Only bounds count toward equality; source and expiry are ignored, so a refreshed block
    // equals the old block at the same place.
    if (bounds == null) {
      if (other.bounds != null)
        return false;
    } else if (!bounds.equals(other.bounds))
      return false;
    return true;
  }

  //**** PRIVATE
  private String source;
  private Rect bounds;
  private long expiryTime;

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 17;
    // Reads bounds directly, so updateFrom must have run first. Blocks with equal bounds share
    // left and top, which keeps this consistent with equals.
    result = prime * result + bounds.left;
    result = prime * result + bounds.top;
    return result;
  }

  public void updateFrom(Identifiable ido) {
    // Any other Identifiable leaves the block unchanged.
    if(ido instanceof HabitatTile) {
      HabitatTile t = (HabitatTile) ido;
      int L = t.frame.origin.x, T = t.frame.origin.y;
      // Right and bottom are origin plus size. For example, origin (16, 24) with size 8 by 8 gives
      // Rect(16, 24, 24, 32).
      int R = L + t.frame.size.width, B = T + t.frame.size.height;
      this.source = t.key;
      this.bounds = new Rect(L,T,R,B);
      // valid for ten minutes
      this.expiryTime = System.currentTimeMillis() + 600000L;
    }
  }

  @Override
  public String toString() {
    return bounds.toString();
  }
  public void loadHabitats(final IDatabase db, final Identifiable ido) {
    if(ido instanceof HabitatTile) {
      HabitatTile t = (HabitatTile) ido;
      // When the tile has no habitat ids, the loader is not called.
      if(t.habitatIds != null) {
        this.loader.load(db, t.habitatIds);
      }
    }
  }


}
