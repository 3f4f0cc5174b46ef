/*
 * Spy variant of the last formation: type id 4, multi-target, rememberable and offensive. The
 * confirm message names game resource 5, or the copper string when the game model lacks that
 * resource. send passes only the spy amount and date to startSpying and then saves the dispatch.
 */
package app.formation;

import app.modifier.Trade;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.engine.net.NetworkException;

public class SpyFormation extends LastFormation {

  @Override
  public boolean isMultiTarget() {
    return true;
  }

  @Override
  public int getTypeId() {
    return 4;
  }

  @Override
  public boolean isRememberable() {
    return true;
  }

  @Override
  public int getIconRes() {
    return R.drawable.transit_spy;
  }

  @Override
  public int getActionLabel() {
    return R.string.send_spy_with_last_formation;
  }

  @Override
  public String getConfirmMessage(BkContext bkContext1, String targetName) {
    // The lookup result is cast to Trade, and a null result takes the fallback branch below.
    Trade copper = (Trade) bkContext1.session.gameModel.gameResourceList.findById(5);
    String copperName;
    if (copper != null) {
      copperName = copper.getName(bkContext1);
    } else {
      copperName = bkContext1.getString(R.string.copper);
    }
    return bkContext1.getString(
      R.string.do_you_really_want_to_send_a_spy_with_the_last_x1_s_amount_to_the_castle_x2_s,
      copperName, targetName);
  }

  @Override
  public void send(BkContext bkContext1, Dispatch dispatch) throws NetworkException {
    bkContext1.session.startSpying(dispatch.sourceId, dispatch.targetId, dispatch.getSpyAmount(), dispatch.getDate());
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
