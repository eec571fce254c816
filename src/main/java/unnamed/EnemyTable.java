/*
 * Text columns of /enemy.tbd, filled by GameCanvas.loadEnemyTable (the numbers go to enemyData).
 */
package unnamed;

public class EnemyTable {
    public static int count;
    public static String[] names;
    public static String[] descriptions;
    public static String[] spriteNames;
    public static int[] rewards;
}
