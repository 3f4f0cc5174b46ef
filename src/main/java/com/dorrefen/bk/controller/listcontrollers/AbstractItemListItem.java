package com.dorrefen.bk.controller.listcontrollers;

/**
 * A row of an item list: its view type (1 is a section header showing the object as text) and
 * the object it shows.
 */
public class AbstractItemListItem
{
	/** View types 0 to 2: the header type 1 and one item type. */
	static public int TYPE_COUNT = 3;

	private final int type;
	private final Object object;

	public AbstractItemListItem(int type, Object object)
	{
		this.type = type;
		this.object = object;
	}

	public int getType()
	{
		return type;
	}

	public Object getObject()
	{
		return object;
	}
}
