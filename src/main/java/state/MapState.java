/*
 * An empty class: it holds no state and defines no behaviour.
 */
package state;

public class MapState {
}
