package app.adapter;

import java.util.List;

import items.Item;
import items.ItemProcessor;

/**
 * {@code ItemProcessor} that assigns an ID to every item whose ID is still unset ({@code -1}).
 */
public abstract class IdAssigningProcessor implements ItemProcessor {

  @Override
  public List assignIds(List items) {
    // The size is read once, so items added to the list during the loop are not visited.
    int size = items.size();
    for (int index = 0; index < size; index++) {
      assignId((Item) items.get(index));
    }
    return items;
  }

  public Item assignId(final Item item) {
    // Only items still at -1 get a new ID, so running this twice keeps existing IDs.
    if (item.getId() == -1) {
      item.setId(nextId(item));
    }
    return item;
  }

}
