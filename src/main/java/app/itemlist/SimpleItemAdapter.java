package app.itemlist;

import adapter.ItemFactory;

/**
 * Simple {@link ItemAdapter} implementation that assumes that the itemlist already consists of list item objects.
 */
public class SimpleItemAdapter extends ItemAdapter {
	/**
	 * Objects are mapped through ItemFactory.DEFAULT.
	 */
	public SimpleItemAdapter() {
	    super(ItemFactory.DEFAULT);
	}
}
