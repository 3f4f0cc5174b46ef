/*
 * Binds the cells of a unit detail list from each item's type and payload. Most rows carry the
 * GameUnit itself, the knowledge row carries a (unit, knowledge) pair and each battle row a
 * (battle values, corps name) pair. Values that depend on the current habitat, such as speed,
 * knowledge status and build duration, are read through the activity's session at bind time.
 */
package app.habitat.ui;

import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.game.ModifierList;

import app.modifier.Corps;
import app.modifier.Trade;
import app.section.cell.DescriptionCell;
import app.section.cell.PrimaryCell;
import app.ui.section.SectionCellView;
import app.util.AppLogger;
import app.util.TimeUtils;

import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UnitDetailSection extends BaseSection {
	public UnitDetailSection(final Itemized itemized, final BkActivity context, EventListener listener) {
		super(itemized, context, listener);
	}

	@Override
	public void bindView(final View v, final SectionItem item) {
		switch (item.getType()) {
			case 3: {
				final GameUnit ru = (GameUnit) item.getPayload();
				final DescriptionCell cell = (DescriptionCell) v;
				cell.setDescriptionText(context.getString(ru.getDescriptionResId(context)));
				break;
			}
			case 0: {
				final GameUnit ru = (GameUnit) item.getPayload();
				final SectionCellView cell = (SectionCellView) v;

				cell.setPoster(ru.getPoster(context.deviceProfile, context));

				break;
			}
			case 2: {
				final Pair<GameUnit, Knowledge> pair = (Pair<GameUnit, Knowledge>) item.getPayload();
				final Knowledge knowledge = pair.second;
				final PrimaryCell cell = (PrimaryCell) v;
				cell.setLeftIcon(knowledge.getIconResId(context));
				cell.setPrimaryText(context.getString(R.string.required));
				cell.setRightTextWithIcon(R.drawable.clickable_arrow, knowledge.getName(context));
				// Knowledge that the current habitat lacks is shown in red.
				if (!context.session.getHabitat().hasKnowledge(knowledge)) {
					cell.setRightTextColorRes(R.color.red);
				}
				break;
			}
			case 4: {
				final GameUnit ru = (GameUnit) item.getPayload();
				final PrimaryCell cell = (PrimaryCell) v;
				cell.setPrimaryText(context.getString(R.string.speed));
				// The speed is divided by 60 and rounded half-even to one decimal for the
				// minutes-per-field label; for example, 125 gives 2.1 and 90 gives 1.5.
				final float speed = ru.getSpeed(context, context.session.getHabitat())
						.divide(BigDecimal.valueOf(60,0), 1, BigDecimal.ROUND_HALF_EVEN)
						.setScale(1, BigDecimal.ROUND_HALF_EVEN)
						.floatValue();
				cell.setRightText(context.getString(R.string._0_1f_minutes_per_field, speed));
				break;
			}

			case 5: {
				final GameUnit ru = (GameUnit) item.getPayload();
				final PrimaryCell cell = (PrimaryCell) v;
				cell.setPrimaryText(context.getString(R.string.transport_amount));
				cell.setRightText(String.valueOf(ru.transportAmount));
				break;
			}

			case 6: {
				final GameUnit ru = (GameUnit) item.getPayload();
				final PrimaryCell cell = (PrimaryCell) v;
				cell.setPrimaryText(context.getString(R.string.corps));

				// The corps name and icon come from Corps.load for the unit's corps type.
				Corps corps = Corps.load(context, ru.corpsType);
				cell.setRightTextWithIcon(corps.resId, corps.name);
				break;
			}

			case 7: {
				final Pair<BattleValues, String> pair = (Pair<BattleValues, String>) item.getPayload();
				final BattleValues values = pair.first;
				final String corpsType = pair.second;
				Corps corps = Corps.load(context, corpsType);
				final PrimaryCell cell = (PrimaryCell)v;
				cell.setPrimaryText(corps.name);
				cell.setLeftIcon(corps.resId);
				// The corps map must hold both "defense" and "offense", because the Integer values
				// are unboxed into ints.
				final Map<String, Integer> battleValue = values.get(corpsType);
				int defense = battleValue.get("defense");
				int offense = battleValue.get("offense");

				cell.addCaption(R.drawable.transit_attack, String.valueOf(offense));
				cell.addCaption(R.drawable.transit_defense, String.valueOf(defense));

				break;

			}

			case 1: {
				final GameUnit ru = (GameUnit) item.getPayload();
				final SectionCellView cell = (SectionCellView) v;
				cell.setPrimaryText(context.getString(R.string.cost));

				// Each entry of the unit's build dictionary maps a resource id to a base amount.
				// That amount goes through GameUnit.calculateCost with a calculator bound to the
				// session. Entries whose resource id is not in the game's resource list are
				// dropped.
				final ModelObjectList<Trade> resourceTypeList = context.session.gameModel.gameResourceList;
				final SparseIntArray buildResDictionary = ru.buildResourceDictionary;
				final GameUnit.CostCalculator costCalculator = GameUnit.CostCalculator.create().withSession(context.session);
				for (int index = 0; index < buildResDictionary.size(); index++) {
					final int resourceIdentifier = buildResDictionary.keyAt(index);
					final String cost = String.valueOf(GameUnit.calculateCost(costCalculator, buildResDictionary.valueAt(index)));
					final Trade resourceType = resourceTypeList.findById(resourceIdentifier);
					if (resourceType != null) {
						cell.addCaption(resourceType.getIconResId(context), cost);
					}
				}
				final int volumeResourceIdentifier = ru.volumeResource;
				final int volumeAmount = ru.volumeAmount;
				// The volume caption is added only when both the id and the amount are positive
				// and the resource is known.
				if (volumeResourceIdentifier > 0 && volumeAmount > 0){
					final Trade resourceType = resourceTypeList.findById(volumeResourceIdentifier);
					if(resourceType != null) {
						cell.addCaption(resourceType.getIconResId(context), String.valueOf(volumeAmount));
					}
				}

				// add building duration
				final ModifierList modifierList = context.session.getHabitat().getModifiers(context.session.gameModel);
				long duration;
				// With any habitat modifiers, the build duration comes from the modifier list;
				// otherwise the unit's base duration is used. Either way it is treated as seconds,
				// so 90 becomes 90000 ms before formatting.
				if(modifierList.size() > 0){
					duration = modifierList.getBuildDuration(context, ru);
				} else {
					duration = ru.buildDuration;
				}
				final String durationString = TimeUtils.formatDuration(TimeUnit.SECONDS.toMillis(duration));
				cell.addCaption(R.drawable.duration, durationString);
				break;
			}
			default: {
				// Unknown types are logged as warnings and the view stays unbound.
				final String message = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("UnitDetailSection", message, new IllegalStateException(message));
				break;
			}
		}
	}
}
