/*
 * Attack variant of the last formation: type id 1, multi-target, rememberable and offensive, with
 * no resource transfer. Sending starts a transit attack with the dispatch's units, resources,
 * transit and date.
 */
package app.formation;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.engine.net.NetworkException;

public class AttackFormation extends LastFormation {

  @Override
  public boolean isMultiTarget() {
    return true;
  }

  @Override
  public int getTypeId() {
    return 1;
  }

  @Override
  public boolean isRememberable() {
    return true;
  }

  @Override
  public int getIconRes() {
    return R.drawable.transit_attack;
  }

  @Override
  public int getActionLabel() {
    return R.string.attack_with_last_formation;
  }

  @Override
  public String getConfirmMessage(BkContext bkContext1, String targetName) {
    return bkContext1.getString(R.string.do_you_really_want_to_attack_castle_xs_with_last_formation, targetName);
  }

  @Override
  public void send(BkContext bkContext1, Dispatch dispatch) throws NetworkException {
    bkContext1.session.startTransitAttack(dispatch.sourceId,
      dispatch.targetId,
      dispatch.getUnits(),
      dispatch.getResources(),
      dispatch.getTransit(),
      dispatch.getDate());
    // Runs only if startTransitAttack returned without throwing, so a failed send stores nothing.
    super.saveLast(bkContext1, dispatch);
  }

  @Override
  public boolean isResourceTransfer() {
    return false;
  }

  @Override
  public boolean isOffensive() {
    return true;
  }

  @Override
  public boolean isDefensive() {
    return false;
  }

}
