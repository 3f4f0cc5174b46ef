/*
 * Artifact list item with three row types numbered 2, 3 and 4 in a row, each derived from the one
 * before; TYPE_COUNT is declared separately as 6.
 */
package com.dorrefen.bk.controller.listcontrollers;

public class AbstractArtifactListItem extends AbstractItemListItem
{
	static public final int TYPE_ITEM_CURRENT_ARTIFACT = 2;
	static public final int TYPE_ITEM_EMPTY_SLOT = TYPE_ITEM_CURRENT_ARTIFACT + 1;
	static public final int TYPE_ITEM_AVAILABLE_ARTIFACT = TYPE_ITEM_EMPTY_SLOT + 1;

	static public int TYPE_COUNT = 6;

	public AbstractArtifactListItem(int type, Object object)
	{
		super(type, object);
	}
}
