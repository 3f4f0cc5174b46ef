/*
 * Builds the fortress screen for the session's current habitat. A base or fortress centre gets its
 * upgrade cells plus a fortress section listing the surrounding castles. Those castles are fetched
 * over the network and cached together with the habitat and owner ids they were loaded for. Any
 * other habitat type gets a single construction notice. createControllers has to run before
 * buildSections, because buildSections uses the sections and listeners that it creates.
 */
package com.dorrefen.bk.ui.castle.upgrade;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import binding.BaseSection;
import app.fortress.EmptyUpgradeCellBinder;
import app.fortress.FortressConstructionSection;
import app.fortress.FortressUpgradeSection;
import app.fortress.HabitatUpgradeCellBinder;
import app.fortress.HabitatUpgradeCellSection;
import app.fortress.HabitatUpgradeEventListener;
import app.fortress.HabitatUpgradeExpansionListener;
import app.fortress.HabitatUpgradeSection;
import app.modifier.Colonization;
import network.NetworkRequest;

public class HabitatUpgradeController extends ListViewController {
private HabitatUpgradeSection belsaRen;
private FortressConstructionSection recallInfo;
private HabitatUpgradeEventListener upgradeListener;
private FortressUpgradeSection castleInfo;
private HabitatUpgradeExpansionListener sectionFactory;
/**
 * Habitat and owner ids of the last castle load. Both start at 0, so the first build for a habitat
 * with a nonzero id triggers a load.
 */
private transient int habitatId = 0;
private transient int ownerId = 0;
/**
 * Castle habitats around the current habitat. It is null while a new load is pending or when the
 * response held no ids.
 */
private List castleHabitats;

@Override
public String getTrackingName() {
  return "HabitatUpgradeController";
}

@Override
protected int getTitleResId() {
  return R.string.fortress;
}

@Override
protected void createControllers() {
  setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
  this.belsaRen = new HabitatUpgradeSection();
  this.recallInfo = new FortressConstructionSection();
  this.upgradeListener = new HabitatUpgradeEventListener(this);
  this.castleInfo = new FortressUpgradeSection();
  this.sectionFactory = new HabitatUpgradeExpansionListener(this);
}

/**
 * The request's execute step fetches the habitats surrounding habitatId. onStart then reads the
 * result that execute stored and turns it into the cached castle list.
 */
private void loadHabitatUpgrade(final int habitatId) {
  final BkSession session = getSession();
  {
    this.runRequest(new NetworkRequest() {
      private Pair<int[], List> result;

      @Override
      public void execute() throws NetworkException {
        result = session.getSurroundingHabitats(habitatId);
      }

      @Override
      public void onStart() {
        // Recording these ids stops buildSections from reloading on later rebuilds for the same
        // habitat and owner.
        HabitatUpgradeController.this.habitatId = habitatId;
        HabitatUpgradeController.this.ownerId = session.getHabitat().getOwner().getId();

        // Only public habitats that exist in the local database and are typed CASTLE are kept. For
        // example, ids [7, 9, 12], where 9 is unknown and 12 is not a castle, leave a list holding
        // only habitat 7.
        if (result.first != null && result.first.length > 0) {
          List<PublicHabitat> castleHabitats = new ArrayList<>(result.first.length);

          for (int publicID : result.first) {
            PublicHabitat publicHabitat = session.database.getPublicHabitat(publicID);
            if (publicHabitat != null && PublicHabitat.Type.PublicType.CASTLE.equals(publicHabitat.getPublicType())) {
              castleHabitats.add(publicHabitat);
            }
          }
          HabitatUpgradeController.this.castleHabitats = castleHabitats;
        } else {
          HabitatUpgradeController.this.castleHabitats = null;
        }
        // The second part of the response is passed to Controller.updateLists along with the
        // context.
        Controller.updateLists(getBkContext(), result.second);
      }
    });
  }
}

@Override
protected List buildSections() {
  List sectionList = new ArrayList<>(1);
  final BkContext context = this.getBkContext();
  final BkSession session = context.session;
  final Habitat habitat = session.getHabitat();
  final PublicHabitat.Type habitatType = habitat.getType();
  if (PublicHabitat.Type.BASE.equals(habitatType) || PublicHabitat.Type.FORTRESS_CENTER.equals(habitatType)) {
    final Colonization upgradeInfo = habitat.getColonization(session.gameModel);
    this.belsaRen.setUpgradeInfo(upgradeInfo);
    this.belsaRen.setHabitat(habitat);
    this.belsaRen.buildCells(context);
    sectionList.add(new HabitatUpgradeCellSection(this.belsaRen, this.getActivity(), this.upgradeListener, this));
    // A change of habitat or owner makes the cached castles stale, so they are cleared and
    // reloaded. For example, a stored id of 0 against habitat 512 starts a load, while a rebuild
    // for 512 with the same owner reuses the cache.
    if (habitat.getId() != this.habitatId
        || habitat.getOwner().getId() != this.ownerId) {
      this.castleHabitats = null;
      this.loadHabitatUpgrade(habitat.getId());
    }

    // The fortress section is told whether this habitat is a fortress centre, and it receives the
    // cached castles, which may still be null.
    this.castleInfo.setHasFortress(PublicHabitat.Type.FORTRESS_CENTER.equals(habitatType));
    this.castleInfo.setHabitats(this.castleHabitats);
    this.castleInfo.setFortress(habitat);
    this.castleInfo.loadSections(context);
    sectionList.add(new HabitatUpgradeCellBinder(this.castleInfo, this.getActivity(), this.sectionFactory, this));
  } else {
    // Habitat types other than base and fortress centre get only a construction notice with no
    // event listener.
    this.recallInfo.addConstructionNotice(context);
    sectionList.add(new EmptyUpgradeCellBinder(this.recallInfo, this.getActivity(), BaseSection.NO_LISTENER));
  }

  return sectionList;
}

}
