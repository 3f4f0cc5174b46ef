/*
 * Support variant: type id 2, single target, not rememberable and defensive. send starts a defense
 * transit with units, transit and date but passes null for resources. saveLast still stores
 * whatever resources the dispatch holds when saveFlag is set.
 */
package app.formation;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.engine.net.NetworkException;

public class SupportFormation extends LastFormation {

  @Override
  public boolean isMultiTarget() {
    return false;
  }

  @Override
  public int getTypeId() {
    return 2;
  }

  @Override
  public boolean isRememberable() {
    return false;
  }

  @Override
  public int getIconRes() {
    return R.drawable.transit_defense;
  }

  @Override
  public int getActionLabel() {
    return R.string.support_with_last_formation;
  }

  @Override
  public String getConfirmMessage(BkContext bkContext1, String targetName) {
    return bkContext1.getString(R.string.do_you_really_want_to_support_the_castle_x1_s_with_the_last_formation, targetName);
  }

  @Override
  public void send(BkContext bkContext1, Dispatch dispatch) throws NetworkException {
    // The null resources argument means resources set on the dispatch are not sent here.
    bkContext1.session.startDefenseTransit(dispatch.sourceId, dispatch.targetId, dispatch.getUnits(), null, dispatch.getTransit(), dispatch.getDate());
    super.saveLast(bkContext1, dispatch);
  }

  @Override
  public boolean isResourceTransfer() {
    return false;
  }

  @Override
  public boolean isOffensive() {
    return false;
  }

  @Override
  public boolean isDefensive() {
    return true;
  }

}
