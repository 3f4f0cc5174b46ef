/*
 * Sparse map from block index to HabitatBlock. getBlock derives the key the way
 * HabitatBlock.getIndex does; for example, x 20 and y 9 with 8 by 8 blocks give 2 + 1 * 32000 =
 * 32002.
 */
package app.habitat;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

public class HabitatBlockCache extends SparseArray {
  public HabitatBlockCache(int capa) {
    super(capa);
  }
  public HabitatBlock getBlock(int x, int y, int w, int h) {
    int i = x/w + (y/h) * 32000;
    return (HabitatBlock) this.get(i);
  }
  public Collection<? extends HabitatBlock> getBlocks() {
    ArrayList<HabitatBlock> blocks = new ArrayList<>();
    for(int i=0; i<this.size(); i++) {
      // SparseArray yields values in ascending key order, so blocks come out sorted by index.
      blocks.add((HabitatBlock) this.valueAt(i));
    }
    return blocks;
  }
}
