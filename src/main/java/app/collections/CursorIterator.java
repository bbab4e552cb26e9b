package app.collections;

import java.util.Iterator;

/**
 * A wrapper around Java's Iterator interface.
 *
 * Keeps a reference to the element reached by the last call to
 * advance(), which is read with current().
 */
public class CursorIterator {
  public boolean finished = false;
  public Iterator iterator;
  public Object current;

  public CursorIterator (Iterator iter) {
    this.iterator = iter;
  }

  public Object current () {
    return this.current;
  }

  /**
   * Returns true if there was an element to advance to and false
   * if the end was reached. The element post-advance is accessed
   * with current()
   */
  public boolean advance() {
    if (iterator.hasNext()) {
      current = iterator.next();
      return true;
    }

    return false;
  }

  /**
   * Removes the current element from the underlying collection
   */
  public void remove() {
    iterator.remove();
  }
}
