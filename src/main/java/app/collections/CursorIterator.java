package app.collections;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A wrapper around Java's Iterator interface.
 *
 * Keeps a reference to the element reached by the last call to
 * advance(), which is read with current().
 */
public class CursorIterator<T> implements Iterator<T> {
  public boolean finished = false;
  public Iterator iterator;
  public Object current;

  public CursorIterator (Iterator iter) {
    this.iterator = iter;
  }

  public T current () {
    return (T) this.current;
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

  /**
   * Walks the given array (a snapshot taken by the caller).
   */
  public CursorIterator (Object[] array) {
    this(Arrays.asList(array).iterator());
  }

  public boolean hasNext() {
    return iterator.hasNext();
  }

  /**
   * Moves on and returns the element reached, which current() also returns afterwards.
   */
  public T next() {
    current = iterator.next();
    return (T) current;
  }
}
