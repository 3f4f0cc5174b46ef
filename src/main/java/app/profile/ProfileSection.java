/*
 * Fills each row of the player's profile list by switching on the item type (0 to 21), casting the
 * recycled view to the cell class that type expects and the payload to its expected type. It then
 * sets texts, icons and enabled state. Most rows read their data from the payload, but some read
 * shared state from the activity instead: its session's game model, player and highlights.
 * ShieldState is the immutable payload of the shield row (type 17) and derives its timing values
 * from a GameConfig. An unknown type is logged as a warning and the view is left unbound.
 */
package app.profile;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.model.Player;

import app.listeners.SectionCommandHandler;
import app.modifier.Trade;
import app.section.cell.ButtonCell;
import app.section.cell.InputCell;
import app.section.cell.PrimaryCell;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.util.AppLogger;
import binding.BaseSection;

/**
 * List the player's profile items.
 */
public class ProfileSection extends BaseSection {
	/**
	 * Snapshot of the protective shield for one binding pass; bindView reads only enabled,
	 * activeUntil and scheduledUntil, while the other methods combine offset with a GameConfig.
	 */
	public static class ShieldState {

		/**
		 * Indicates if the shield could be activated
		 */
		public final boolean enabled;

		/**
		 * Time when the active shield ends, can be null
		 */
		public final BkDeviceDate activeUntil;

		/**
		 * Time when the next shield ends, can be null
		 */
		public final BkDeviceDate scheduledUntil;

		/**
		 * Subtracted from the game config's current time to get the time left.
		 */
		public final int offset;

		/**
		 * The parameter order (activeUntil, scheduledUntil, enabled, offset) differs from the
		 * field order, so callers must pass the two dates first.
		 */
		public ShieldState(BkDeviceDate activeUntil, BkDeviceDate scheduledUntil, boolean enabled, int offset) {
			this.enabled = enabled;
			this.activeUntil = activeUntil;
			this.scheduledUntil = scheduledUntil;
			this.offset = offset;
		}

		/**
		 * @return true only if the shield's enabled and there isn't an active or a scheduled
		 *     shield.
		 */
		public boolean canStart() {
			return this.enabled && this.scheduledUntil == null && this.activeUntil == null;
		}

		/**
		 * Returns 0 while getTimeLeft is positive and the config's full shieldDuration otherwise;
		 * e.g. currentTime 100 with offset 40 gives 60 and so 0, while offset 100 gives 0 and so
		 * shieldDuration.
		 */
		public int getShieldDelay(GameConfig gameConfig) {
			if (getTimeLeft(gameConfig) > 0) {
				return 0;
			}
			else {
				return gameConfig.shieldDuration;
			}
		}

		/**
		 * The difference is cast to int and is negative when offset is past the current time.
		 */
		public int getTimeLeft(GameConfig gameConfig) {
			return (int) (gameConfig.currentTime - offset);
		}

		/** Same as {@link #canStart()}. */
		public boolean canActivate() {
			return canStart();
		}

		/** The gold the next shield costs: 0 while free activations are left. */
		public int getGoldCost(GameConfig gameConfig) {
			return getShieldDelay(gameConfig);
		}

		/** The free activations left; same as {@link #getTimeLeft(GameConfig)}. */
		public int getFreeActivationsLeft(GameConfig gameConfig) {
			return getTimeLeft(gameConfig);
		}
	}

	/**
	 * Holds no state of its own; data, activity, listener and command handler all go to
	 * BaseSection.
	 */
	public ProfileSection(Itemized data, BkActivity context, EventListener eventListener,
	  SectionCommandHandler
	  commandHandler) {
		super(data, context, eventListener, commandHandler);
	}

	/**
	 * The view and payload must match the item type, or the casts below throw ClassCastException.
	 */
	@Override
	public void bindView(View view, SectionItem sectionItem) {
		switch (sectionItem.getType()) {
			case 0: {
				InputCell inputCell = (InputCell) view;
				Player currentPlayer = (Player) sectionItem.getPayload();
				inputCell.setPrimaryText(R.string.nickname);
				inputCell.setRightEditText(currentPlayer.getDisplayName(context));
				inputCell.enableSubmit();
				break;
			}
			case 1: {
				PrimaryCell primaryCell = (PrimaryCell) view;
				// Unboxing the Integer payload throws NullPointerException if it is null; the same
				// holds for the casts in types 13 and 18.
				int castles = (Integer) sectionItem.getPayload();
				primaryCell.setPrimaryText(R.string.castles);
				primaryCell.setRightText(String.valueOf(castles));
				break;
			}
			case 2: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				Player player = (Player) sectionItem.getPayload();
				primaryCell.setPrimaryText(R.string.points);
				primaryCell.setRightText(String.valueOf(player.getPoints()));
				break;
			}
			case 3: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				Player player = (Player) sectionItem.getPayload();
				primaryCell.setPrimaryText(R.string.rank);
				primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(player.getRank()));
				break;
			}
			case 4: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				Player player = (Player) sectionItem.getPayload();
				// When no resource has this id, the icon and label are not set and only the
				// player's gold is shown.
				Trade trade = (Trade) context.session.gameModel.gameResourceList
				  .getById(7);
				if (trade != null) {
					primaryCell.setLeftIcon(trade.getIconResId(context));
					primaryCell.setPrimaryText(trade.getDescription(context));
				}
				primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(player.getGold()));
				break;
			}
			case 5: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				primaryCell.setLeftIcon(R.drawable.artifact_icon);
				primaryCell.setPrimaryText(R.string.artifacts);
				primaryCell.setRightIcon(R.drawable.info_icon);
				break;
			}
			case 6: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				// Ignores the payload: the icon comes from the resource named "Silver" when
				// present, and the name and silver amount come from the activity and session
				// player.
				Trade silver = (Trade) context.session.gameModel.gameResourceList.getByName("Silver");
				if (silver != null) {
					primaryCell.setLeftIcon(silver.getIconResId(context));
				}
				primaryCell.setPrimaryText(context.getPlayerName());
				primaryCell.setRightText(String.valueOf(context.session.player.getSilver()));
				break;
			}
			case 7: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				primaryCell.setLeftIcon(R.drawable.achievements);
				primaryCell.setPrimaryText(R.string.achievements);
				primaryCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			}
			case 8: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				primaryCell.setLeftIcon(R.drawable.setup);
				primaryCell.setPrimaryText(R.string.game_options);
				primaryCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			}
			case 9: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				primaryCell.setLeftIcon(R.drawable.more_apps);
				primaryCell.setPrimaryText(R.string.more_apps);
				break;
			}
			case 10: {
				ButtonCell buttonCell = (ButtonCell) view;
				buttonCell.setPrimaryText(R.string.logout);
				break;
			}
			case 11: {
				ButtonCell buttonCell = (ButtonCell) view;
				buttonCell.setPrimaryText(R.string.resume_tutorial);
				break;
			}
			case 12: {
				ButtonCell buttonCell = (ButtonCell) view;
				buttonCell.setLeftIcon(R.drawable.forum_icon);
				buttonCell.setPrimaryText(R.string.global_forum);
				break;
			}
			case 13: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				int newFaqCount = (int) sectionItem.getPayload();
				primaryCell.setPrimaryText(R.string.faq_support);
				primaryCell.setRightText(String.valueOf(newFaqCount));
				primaryCell.setLeftIcon(R.drawable.faq);
				break;
			}
			case 14: {
				ButtonCell buttonCell = (ButtonCell) view;
				Player player = (Player) sectionItem.getPayload();
				// A non-null vacation date selects the "activated" text with a duration icon; null
				// selects the start text.
				BkDeviceDate vacationDate = player.getVacationDate();
				if (vacationDate != null) {
					buttonCell.setLeftIcon(R.drawable.duration);
					// The formatted date is set only while the item is not stale for index 0.
					if (!sectionItem.isStale(0)) {
						buttonCell.setSecondaryText(vacationDate.format(context));
					}
					buttonCell.setPrimaryText(R.string.vacation_mode_activated);
				}
				else {
					buttonCell.setPrimaryText(R.string.start_vacation);
				}
				// Enabled state follows isSelectable for both the active and the inactive vacation
				// case.
				buttonCell.setEnabled(sectionItem.isSelectable());
				buttonCell.setRightIcon(R.drawable.info_icon);
				break;
			}
			case 15: {
				// Unchecked cast; unboxing the Boolean throws if the second element is null.
				Pair<String, Boolean> tuple = (Pair<String, Boolean>) sectionItem.getPayload();
				String eventNumber = tuple.first;
				boolean eventsAvailable = tuple.second;
				PrimaryCell primaryCell = (PrimaryCell) view;
				primaryCell.setPrimaryText(context.getText(R.string.event_list1));
				primaryCell.setLeftIcon(R.drawable.task_event_icon);
				primaryCell.setEnabled(eventsAvailable);
				// While events are unavailable the row is disabled and shows a loading spinner
				// instead of the event count.
				if (eventsAvailable) {
					primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, eventNumber);
				}
				else {
					primaryCell.setRightSpinner(R.drawable.spinner, context.getString(R.string.loading));
				}
				break;
			}
			case 16: {
				PrimaryCell primaryCell = (PrimaryCell) view;
				primaryCell.setPrimaryText(R.string.notepad);
				primaryCell.setLeftIcon(R.drawable.notepad);
				primaryCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			}
			case 17: {
				ButtonCell buttonCell = (ButtonCell) view;
				ShieldState payload = (ShieldState) sectionItem.getPayload();

				// Order matters: enabled and the start text are set first so the branches below
				// can override them, disabling the button for a scheduled shield or retitling it
				// for an active one.
				buttonCell.setEnabled(payload.enabled);
				buttonCell.setRightIcon(R.drawable.info_icon);
				buttonCell.setPrimaryText(R.string.start_protective_shield);
				if (sectionItem.hasTimeline() && !sectionItem.isStale(0)) {
					// An active shield takes precedence over a scheduled one; neither date is
					// shown unless the item has a timeline that is not stale.
					if (payload.activeUntil != null) {
						buttonCell.setPrimaryText(R.string.protective_shield);
						buttonCell.setSecondaryText(payload.activeUntil.format(context));
					}
					else if (payload.scheduledUntil != null) {
						buttonCell.setSecondaryText(payload.scheduledUntil.format(context));
						buttonCell.setEnabled(false);
					}
				}
				break;
			}
			case 18: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				int fortress = (Integer) sectionItem.getPayload();
				primaryCell.setPrimaryText(R.string.no_of_fortresses);
				primaryCell.setRightText(String.valueOf(fortress));
				break;
			}
			case 19: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				primaryCell.setPrimaryText(R.string.player_rankings);
				primaryCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			}
			case 20: {
				ButtonCell buttonCell = (ButtonCell) view;
				buttonCell.setPrimaryText(R.string.player_statistics_button);
				buttonCell.setLeftIcon(R.drawable.button_statistics);
				buttonCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			}
			case 21: {
				PrimaryCell primaryCell =(PrimaryCell) view;
				primaryCell.setPrimaryText(R.string.highlighted_castles);
				primaryCell.setLeftIcon(R.drawable
				  .button_map);
				// The count comes from the activity's highlighted castles, not from the payload.
				String highlights = String.valueOf(context.highlights
				  .getCastles()
				  .size());
				primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, highlights);
				break;
			}
			default: {
				// No separator is added, so type 23 gives "Unexpected SubType23"; the exception is
				// created for its stack trace and logged, not thrown.
				String message = "Unexpected SubType" + sectionItem.getType();
				AppLogger.logWarning("ProfileSection", message, new IllegalStateException(message));
				break;
			}
		}
	}
}
