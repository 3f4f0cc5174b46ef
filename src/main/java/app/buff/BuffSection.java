/*
 * Binds type 0 buff rows into a PrimaryCell with the buff icon, a description filled with the
 * buff's identifier and bonus percent, a duration line and the activate button that
 * BuffEventListener reacts to. Other types only log a warning.
 */
package app.buff;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.BuffOrder;

import app.section.cell.PrimaryCell;
import app.listeners.SectionCommandHandler;
import app.modifier.Buff;
import app.util.AppLogger;
import app.util.ResourceLookup;
import app.util.TimeUtils;

import binding.BaseSection;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class BuffSection extends BaseSection {

	public BuffSection(Itemized itemized, BkActivity context, EventListener listener, SectionCommandHandler commandHandler) {
		super(itemized, context, listener, commandHandler);
	}

	@Override public void bindView(View view, SectionItem item) {
		switch (item.getType()) {
			case 0:
				final Buff buff = (Buff) item.getPayload();
				PrimaryCell cell = (PrimaryCell) view;
				cell.setLeftIcon(buff.getBuffResId(context));
				// The percentage is a multiplier, for example 1.25 gives 0.25 × 100 = 25, and
				// 1.125 gives 12.5, which half-even rounding turns into 12.
				final int bonusPercentage = buff.percentage.subtract(BigDecimal.ONE).multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_EVEN).intValue();
				cell.setPrimaryText(ResourceLookup.resolveFormattedString(context, buff.getDescriptionId(context), buff.identifier, bonusPercentage));

				// The lifetime is in seconds and is converted to milliseconds for formatting.
				cell.setSecondaryText(TimeUtils.formatDuration(TimeUnit.SECONDS.toMillis(buff.lifetime)));
				BuffOrder order = context.session.getHabitat().getBuffOrder(context.session.gameModel.buffList, buff.primaryKey);
				// An unexpired order replaces the lifetime text with its completion time, unless
				// the item is stale.
				if (order != null && !order.isExpired(context.session) && !item.isStale(0)) {
					cell.setSecondaryText(order.getCompletion().format(context));
				}
				cell.setRightImageButton(R.drawable.buff_activate, 0);
				break;
			default:
				String message = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("BuffSection", message, new IllegalStateException(message));
		}
	}
}
