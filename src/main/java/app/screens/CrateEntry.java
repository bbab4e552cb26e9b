/*
 * Contract for a crate entry's label, index, count, cost, key and reset.
 */
package app.screens;

public interface CrateEntry {
	String getLabel();

	int getIndex();

	int getCount();

	void reset();

	int getCost();

	String getKey();
}
