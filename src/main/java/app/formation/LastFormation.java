/*
 * Stores the units and resources of the last dispatch per formation type in game preferences and
 * checks whether they can be sent again from the current habitat. saveLast writes both as
 * serialized arrays joined by '^' under a per-type key and records the type id. forLastType maps
 * that id back to a subclass, and loadSavedPair splits the stored value. Subclasses supply the
 * send call and labels. Dispatch carries one send's data and is built through DispatchBuilder.
 */
package app.formation;

import android.content.SharedPreferences;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.util.Strings;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.engine.net.NetworkException;

import java.util.Date;

public abstract class LastFormation {

  /**
   * The part before '^' holds units and the part after holds resources. A missing part yields an
   * empty SparseIntArray.
   */
  private Pair loadSavedPair(BkContext context) {
    String prefKey = prefKey(context);
    SharedPreferences prefs = context.getGamePreferences();
    String value = prefs.getString(prefKey, "");
    String[] split = value.split("\\^");
    SparseIntArray units = (split.length > 0) ? Strings.parseSparseIntArray(split[0]) : new SparseIntArray(0);
    SparseIntArray resources = (split.length > 1) ? Strings.parseSparseIntArray(split[1]) : new SparseIntArray(0);

    return Pair.create(units, resources);
  }

  /**
   * Ids 1 to 4 match the getTypeId of the four subclasses. The default -1, meaning nothing was
   * saved, and any other value return null.
   */
  public static LastFormation forLastType(BkContext context) {
    int last = context.getGamePreferences().getInt("last-formation-last-type", -1);
    switch (last) {
      case 1:
        return new AttackFormation();
      case 2:
        return new SupportFormation();
      case 3:
        return new TransportFormation();
      case 4:
        return new SpyFormation();
    }
    return null;
  }

  public abstract boolean isMultiTarget();

  private String prefKey(BkContext context) {
    return context.preferenceKeys.lastFormationKey(getTypeId());
  }

  public abstract int getTypeId();

  public abstract boolean isRememberable();

  public abstract int getIconRes();

  public abstract int getActionLabel();

  public abstract String getConfirmMessage(BkContext bkContext1, String targetName);

  public abstract void send(BkContext bkContext1, Dispatch dispatch1) throws NetworkException;

  public abstract boolean isResourceTransfer();

  public abstract boolean isOffensive();

  public abstract boolean isDefensive();

  public Pair findAvailable(int habitatId, BkContext context) {
    Pair pair = loadSavedPair(context);
    Habitat source = context.session.getCurrentHabitat();
    HabitatUnits sourceUnits = (source.getUnitsList().isEmpty()) ? null : source.getUnitsList().first();
    SparseArray<Resource> habitatResources = source.getResources();
    SparseIntArray modelList = (SparseIntArray) pair.first;
    SparseIntArray modelResources = (SparseIntArray) pair.second;
    boolean found = true;

    // Only valid if this is not the same habitat,
    // units and resources in last are still all available in quantity in current habitat
    if (source.getHabitatId() == habitatId ||
      (sourceUnits == null ||
        sourceUnits.getUnits() == null ||
        sourceUnits.getUnits().size() <= 0)) {
      // Null when the target is the current habitat itself or the current habitat has no units.
      pair = null;
    } else {
      // Each saved unit must exist in the first HabitatUnits entry with at least the saved count;
      // -1 from get marks an absent unit. For example, a saved {unit 2: 10} against 8 available
      // clears found.
      for (int i = 0; i < modelList.size(); i++) {
        int unitId = modelList.keyAt(i);
        int count = modelList.valueAt(i);
        if (sourceUnits.getUnits().get(unitId, -1) == -1 ||
          sourceUnits.getUnits().get(unitId) < count) {
          found = false;
          break;
        }
      }
      // Resources follow the same rule against the habitat's Resource amounts, and a missing id
      // fails.
      for (int i = 0; i < modelResources.size(); i++) {
        int resourceId = modelResources.keyAt(i);
        int resourceCount = modelResources.valueAt(i);
        if (habitatResources.get(resourceId, null) == null ||
          habitatResources.get(resourceId).getAmount() < resourceCount) {
          found = false;
          break;
        }
      }
      // nothing to send
      if ((modelList.size() <= 0 && modelResources.size() <= 0) || !found) {
        // An empty saved formation also yields null, so a non-null result always has something to
        // send.
        pair = null;
      }
    }
    return pair;
  }

  public void saveLast(BkContext context, Dispatch dispatch) {
    // Nothing is stored unless the dispatch was built with saveFlag true.
    if (dispatch.saveFlag) {
      SharedPreferences.Editor prefs = context.getGamePreferences().edit();
      String data = Strings.serializeSparseIntArray(dispatch.getUnits()) + "^" + Strings.serializeSparseIntArray(dispatch.getResources());
      prefs.putString(prefKey(context), data);
      prefs.putInt("last-formation-last-type", getTypeId());
      // Both the formation and the last-type key go out in this single apply.
      prefs.apply();
    }
  }

  /**
   * The ids and saveFlag are fixed at construction. Units, resources, transit and date are filled
   * only through DispatchBuilder and may stay null.
   */
  public static final class Dispatch {

    public final int sourceId;
    public final int targetId;
    public final boolean saveFlag;
    private SparseIntArray units = null;
    private SparseIntArray resources = null;
    private Transit transit = null;
    private Date date = null;

    private Dispatch(int sourceId, int targetId, boolean saveFlag) {
      this.saveFlag = saveFlag;
      this.sourceId = sourceId;
      this.targetId = targetId;
    }

    public Date getDate() {
      return date;
    }

    public SparseIntArray getResources() {
      return resources;
    }

    // The spy amount is kept as resource 5 in the resources array.
    public int getSpyAmount() {
      // A missing key 5 also gives 0 through SparseIntArray.get.
      if (resources == null) return 0;
      return resources.get(5);
    }

    public Transit getTransit() {
      return transit;
    }

    public SparseIntArray getUnits() {
      return units;
    }

    /**
     * Creates the resources array on first use. A later withResources replaces the array and drops
     * the spy amount, so set resources first.
     */
    public void setSpyAmount(int copper) {
      if (resources == null) {
        resources = new SparseIntArray(1);
      }
      resources.put(5, copper);
    }

  }

  public static final class DispatchBuilder {

    private Dispatch dispatch;

    private DispatchBuilder(int sourceId, int targetId, boolean saveFlag) {
      dispatch = new Dispatch(sourceId, targetId, saveFlag);
    }

    public static DispatchBuilder create(int sourceId, int targetId, boolean saveFlag) {
      return new DispatchBuilder(sourceId, targetId, saveFlag);
    }

    /**
     * Clears its field, so the builder is single-use and any with* call after build throws
     * NullPointerException.
     */
    public Dispatch build() {
      Dispatch retval = dispatch;
      dispatch = null;
      return retval;
    }

    public DispatchBuilder withSpyAmount(int spyAmount) {
      dispatch.setSpyAmount(spyAmount);
      return this;
    }

    public DispatchBuilder withDate(Date date) {
      dispatch.date = date;
      return this;
    }

    public DispatchBuilder withResources(SparseIntArray resources) {
      dispatch.resources = resources;
      return this;
    }

    public DispatchBuilder withTransit(Transit transit) {
      dispatch.transit = transit;
      return this;
    }

    public DispatchBuilder withUnits(SparseIntArray units) {
      dispatch.units = units;
      return this;
    }

  }

}
