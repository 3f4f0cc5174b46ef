/*
 * Transport variant: type id 3, multi-target, not rememberable, and a resource transfer that is
 * neither offensive nor defensive. send starts a transport with units, resources and date; the
 * dispatch's transit is not passed.
 */
package app.formation;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.engine.net.NetworkException;

public class TransportFormation extends LastFormation {

  @Override
  public boolean isMultiTarget() {
    return true;
  }

  @Override
  public int getTypeId() {
    return 3;
  }

  @Override
  public boolean isRememberable() {
    return false;
  }

  @Override
  public int getIconRes() {
    return R.drawable.transit_transport;
  }

  @Override
  public int getActionLabel() {
    return R.string.send_resources_with_last_formation;
  }

  @Override
  public String getConfirmMessage(BkContext bkContext1, String targetName) {
    return bkContext1.getString(
      R.string.do_you_really_want_to_send_resources_to_the_castle_x1_s_with_the_last_formation,
      targetName);
  }

  @Override
  public void send(BkContext bkContext1, Dispatch dispatch) throws NetworkException {
    bkContext1.session.startTransport(dispatch.sourceId, dispatch.targetId, dispatch.getUnits(), dispatch.getResources(), dispatch.getDate());
    // Saving under type 3 happens only after startTransport returns without throwing, and only
    // when saveFlag is set.
    super.saveLast(bkContext1, dispatch);
  }

  @Override
  public boolean isResourceTransfer() {
    return true;
  }

  @Override
  public boolean isOffensive() {
    return false;
  }

  @Override
  public boolean isDefensive() {
    return false;
  }

}
