/*
 * One entry of heroList, battleParty (hero ids) and failedList (formation ids): just the id.
 */
package unnamed;

public class Item {
    public int id;
}
