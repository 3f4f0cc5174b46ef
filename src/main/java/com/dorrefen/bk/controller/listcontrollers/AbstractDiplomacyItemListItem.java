/*
 * List item that carries a diplomacy icon, fixed at construction from a status code: 2 ally, 3
 * vassal, -1 enemy, and any other value, including 1, the nap icon.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.R;

public class AbstractDiplomacyItemListItem extends AbstractItemListItem
{
	private final int icon;

	public AbstractDiplomacyItemListItem(int type, Object object, int diplStatus)
	{
		super(type, object);

		if (diplStatus == 2)
		{
			icon = R.drawable.alliance_ally;
		}
		else if (diplStatus == 3)
		{
			icon = R.drawable.alliance_vassal;
		}
		else if (diplStatus == -1)
		{
			icon = R.drawable.alliance_enemy;
		}
		else
		{
			icon = R.drawable.alliance_nap;
		}
	}

	public int getIcon()
	{
		return icon;
	}
}
