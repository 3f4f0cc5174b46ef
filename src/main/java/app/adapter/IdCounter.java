package app.adapter;

import java.util.concurrent.atomic.AtomicLong;

import items.Item;

/**
 * Helper for assigning decreasing negative IDs to {@link items.Item}, the first one being {@code -3}.
 */
public class IdCounter extends IdAssigningProcessor {

  /**
   * The counter starts at -2 and is decremented before being returned, so the first ID is -3, then
   * -4.
   */
  private final AtomicLong counter = new AtomicLong(-2L);

  @Override
  public long nextId(Item item) {
    return counter.decrementAndGet();
  }
}
