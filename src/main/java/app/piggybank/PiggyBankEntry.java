/*
 * Holds one piggy bank tier's unlock range and gem values.
 */
package app.piggybank;

public class PiggyBankEntry {
    public int index;
    public int minLevel;
    public int maxLevel;
    public long hours;
    public int minGems;
    public int maxGems;
    public int gemsToAdd;
}
