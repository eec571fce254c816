/*
 * Text columns of /skill.tbd, filled by GameCanvas.loadSkillTable (the numbers go to BattleScreen.skillData).
 */
package unnamed;

public class SkillIcons {
    public static String[] names;
    public static String[] descriptions;
    public static String[] effects;
    public static String[] icons;
}
