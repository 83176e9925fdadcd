package app.bootstrap;

import java.util.LinkedList;

/**
 * Only Integer items may be added; anything else fails the cast.
 */
public final class UniquePendingList extends LinkedList {
  // Positions already queued are not added again
  @Override
  public final boolean add(Object object) {
    Integer integer = (Integer) object;
    return contains(integer) ? false : super.add(integer);
  }
}
