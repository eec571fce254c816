/*
 * The battle (state 15): the heroes in battleParty against enemy.tbd rows, an action menu per hero
 * (attack, skill, item, flee), the enemies' turn, then the win (exp, level-ups, gold) or the loss.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BattleScreen {
    static int skillCount;
    /** skill.tbd numbers: column 1 kind, 2 MP cost, 3 power, 4 level needed, 5 0 physical / 1 magic. */
    static short[][] skillData;
    static int slotCount = 8;
    static boolean active;
    /**
     * 0 opening, 1 action menu, 2 skill list, 6 item list, 18 target list (the right soft key steps
     * back out of those three), 3 a hero's action shown, 4 an enemy's, 5 won, 7 all fallen, 8 fled.
     */
    static int phase;
    /** Frames a message stays before the battle goes on. */
    static final int WAIT = 12;
    static final String[] actions = {"攻击", "技能", "道具", "逃跑"};
    GameCanvas canvas;
    byte[][] skillLevels;
    /** Per hero, the skill ids in its slots, -1 where empty. */
    byte[][] skillIds = new byte[6][slotCount];
    /** Per hero, the skill-list row chosen last (-1 none); the list opens on it. */
    byte[] selected = new byte[6];
    Menu actionMenu;
    /** The list under the action menu: skills, items or targets; fire is read here. */
    Menu optionsPanel;
    boolean autoBattle;
    int[] enemyIds;
    int[] enemyHp;
    int[] enemyMp;
    int[] heroIds;
    /** Index in heroIds of the hero choosing, and in enemyIds of the enemy acting. */
    int turn;
    int actor;
    int timer;
    String message = "";
    /** The action aimed in phase 18 (0 attack, 1 skill, 2 item), its skill or item id, and where back goes. */
    int pending;
    int pendingId;
    boolean onAllies;
    int backPhase;
    /** What each optionsPanel row stands for: a skill id, an item id, or a unit index. */
    int[] listIds;
    /** The last amount dealt, shown over unit hitIndex of side hitSide (0 enemies, 1 heroes). */
    int hitSide;
    int hitIndex;
    int hitAmount;

    BattleScreen(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Puts a skill into the hero's first empty slot unless the hero has it already. */
    void addItem(int heroId, byte skillId, boolean notify) {
        for (int i = 0; i < slotCount; i++) {
            if (skillIds[heroId][i] == skillId) {
                return;
            }
            if (skillIds[heroId][i] < 0) {
                skillIds[heroId][i] = skillId;
                if (notify) {
                    canvas.messageBox.showMessage(GameCanvas.characterNamesList[heroId] + "学会了"
                            + SkillIcons.names[skillId], 0, true, false);
                }
                return;
            }
        }
    }

    /** Starts a battle of battleParty against the given enemy.tbd rows. */
    void start(int[] ids) {
        enemyIds = ids;
        enemyHp = new int[ids.length];
        enemyMp = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            enemyHp[i] = GameCanvas.getEnemyData(ids[i], 2);
            enemyMp[i] = GameCanvas.getEnemyData(ids[i], 3);
        }
        heroIds = new int[GameCanvas.battleParty.size()];
        for (int i = 0; i < heroIds.length; i++) {
            heroIds[i] = ((Item) GameCanvas.battleParty.elementAt(i)).id;
        }
        actionMenu = new Menu(canvas, actions, 150, 110, 4, 1, 80);
        actionMenu.resident = true;
        optionsPanel = null;
        hitAmount = 0;
        show("遭遇" + EnemyTable.names[ids[0]] + (ids.length > 1 ? "等敌人！" : "！"), 0);
        active = true;
        GameCanvas.cinematic = true;
        GameCanvas.screenState2 = 15;
        canvas.playMusic(2);
    }

    void update() {
        timer++;
        switch (phase) {
        case 1:
            actionMenu.update();
            break;
        case 2:
        case 6:
        case 18:
            optionsPanel.update();
            if (GameCanvas.isAltFireHeld()) {
                back();
            } else if (GameCanvas.isActionHeld()) {
                choose(optionsPanel.selectedIndex);
            }
            break;
        default:
            if (timer <= (phase == 5 ? 3 * WAIT : WAIT)) {
                break;
            }
            if (phase == 0) {
                nextHero(0);
            } else if (phase == 3) {
                if (living(enemyHp) == 0) {
                    win();
                } else {
                    nextHero(turn + 1);
                }
            } else if (phase == 4) {
                nextEnemy();
            } else if (phase == 7) {
                lose();
            } else {
                leave(phase == 5);
            }
        }
    }

    /** The action menu fired row option for the hero choosing. */
    void onSelect(int option) {
        if (phase != 1) {
            return;
        }
        int hero = heroIds[turn];
        if (option == 0) {
            aim(0, 0, false, 1);
        } else if (option == 1) {
            int n = 0;
            int[] ids = new int[slotCount];
            for (int i = 0; i < slotCount; i++) {
                int s = skillIds[hero][i];
                if (s >= 0 && skillData[s][4] <= GameCanvas.stats[hero][8]) {
                    ids[n++] = s;
                }
            }
            String[] labels = new String[n];
            for (int i = 0; i < n; i++) {
                labels[i] = SkillIcons.names[ids[i]] + " " + skillData[ids[i]][2];
            }
            if (n == 0) {
                message = "没有可用的技能";
            } else {
                open(labels, ids, 2);
                if (selected[hero] >= 0 && selected[hero] < n) {
                    optionsPanel.selectedIndex = selected[hero];
                }
            }
        } else if (option == 2) {
            byte[] items = canvas.getUsableItems();
            if (items == null) {
                message = "没有可用的道具";
                return;
            }
            String[] labels = new String[items.length];
            int[] ids = new int[items.length];
            for (int i = 0; i < items.length; i++) {
                ids[i] = items[i];
                labels[i] = GameCanvas.itemNames[ids[i]] + "*" + GameCanvas.dataIndex[ids[i]];
            }
            open(labels, ids, 6);
        } else {
            // Flight works when the hero is as fast as the fastest enemy standing.
            int fastest = 0;
            for (int i = 0; i < enemyIds.length; i++) {
                if (enemyHp[i] > 0) {
                    fastest = Math.max(fastest, GameCanvas.getEnemyData(enemyIds[i], 6));
                }
            }
            if (GameCanvas.stats[hero][4] >= fastest) {
                show("逃跑成功", 8);
            } else {
                show(GameCanvas.characterNamesList[hero] + "逃跑失败", 3);
            }
        }
    }

    /** Fire on a row of the skill, item or target list. */
    void choose(int row) {
        int hero = heroIds[turn];
        if (phase == 2) {
            int skill = listIds[row];
            selected[hero] = (byte) row;
            if (GameCanvas.stats[hero][1] < skillData[skill][2]) {
                message = "魔法不足";
            } else if (skillData[skill][1] == 0 || skillData[skill][1] == 2) {
                aim(1, skill, skillData[skill][1] == 2, 2);
            } else {
                act(1, skill, -1);
            }
        } else if (phase == 6) {
            aim(2, listIds[row], true, 6);
        } else {
            act(pending, pendingId, listIds[row]);
        }
    }

    /** Right soft key: out of a target list to the list it came from, out of a list to the action menu. */
    void back() {
        boolean reopen = phase == 18 && backPhase != 1;
        optionsPanel = null;
        phase = 1;
        if (reopen) {
            onSelect(backPhase == 2 ? 1 : 2);
        }
    }

    /** Opens the list of standing enemies or heroes to pick the target of an action. */
    void aim(int kind, int id, boolean allies, int from) {
        pending = kind;
        pendingId = id;
        onAllies = allies;
        backPhase = from;
        int count = allies ? heroIds.length : enemyIds.length;
        int n = 0;
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            if ((allies ? GameCanvas.stats[heroIds[i]][0] : enemyHp[i]) > 0) {
                ids[n++] = i;
            }
        }
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            labels[i] = allies ? GameCanvas.characterNamesList[heroIds[ids[i]]] : EnemyTable.names[enemyIds[ids[i]]];
        }
        open(labels, ids, 18);
    }

    void open(String[] labels, int[] ids, int next) {
        listIds = ids;
        Menu list = new Menu(null, labels, 150, 110, 4, 1, 80);
        list.resident = true;
        optionsPanel = list;
        phase = next;
    }

    /** The hero choosing attacks (kind 0), casts skill id (1) or uses item id (2) on target. */
    void act(int kind, int id, int target) {
        int hero = heroIds[turn];
        String text = GameCanvas.characterNamesList[hero];
        optionsPanel = null;
        if (kind == 0) {
            int damage = hit(GameCanvas.stats[hero][2], GameCanvas.getEnemyData(enemyIds[target], 5));
            strike(target, damage);
            text += "攻击" + EnemyTable.names[enemyIds[target]] + "，伤害" + damage;
        } else if (kind == 2) {
            int ally = heroIds[target];
            int hp = GameCanvas.stats[ally][0];
            canvas.applyItem(ally, id);
            mark(1, target, GameCanvas.stats[ally][0] - hp);
            text += "使用" + GameCanvas.itemNames[id];
        } else {
            GameCanvas.stats[hero][1] -= skillData[id][2];
            text += "使用" + SkillIcons.names[id];
            int kindOf = skillData[id][1];
            if (kindOf < 2) {
                for (int i = 0; i < enemyIds.length; i++) {
                    if (enemyHp[i] > 0 && (kindOf == 1 || i == target)) {
                        strike(i, skillHit(hero, id, enemyIds[i]));
                    }
                }
            } else {
                for (int i = 0; i < heroIds.length; i++) {
                    int[] row = GameCanvas.stats[heroIds[i]];
                    if (row[0] > 0 && (kindOf == 3 || i == target)) {
                        int hp = row[0];
                        row[0] = Math.min(row[6], row[0] + skillData[id][3]);
                        mark(1, i, row[0] - hp);
                    }
                }
            }
        }
        show(text, 3);
    }

    void strike(int enemy, int damage) {
        enemyHp[enemy] = Math.max(0, enemyHp[enemy] - damage);
        mark(0, enemy, damage);
    }

    void mark(int side, int index, int amount) {
        hitSide = side;
        hitIndex = index;
        hitAmount = amount;
    }

    /** Damage of an attack against a defence: the attack less half the defence, at least 1. */
    static int hit(int attack, int defence) {
        return Math.max(1, attack - defence / 2);
    }

    /** A skill's hit: physical skills take stat 2 against defence, magic ones stat 10 against spirit. */
    static int skillHit(int hero, int skill, int enemyId) {
        boolean magic = skillData[skill][5] == 1;
        int power = GameCanvas.stats[hero][magic ? 10 : 2] * skillData[skill][3] / 100;
        return hit(power, GameCanvas.getEnemyData(enemyId, magic ? 7 : 5));
    }

    static int living(int[] hp) {
        int n = 0;
        for (int i = 0; i < hp.length; i++) {
            if (hp[i] > 0) {
                n++;
            }
        }
        return n;
    }

    int[] heroHp() {
        int[] hp = new int[heroIds.length];
        for (int i = 0; i < hp.length; i++) {
            hp[i] = GameCanvas.stats[heroIds[i]][0];
        }
        return hp;
    }

    /** The action menu for the first standing hero from index from on, else the enemies' turn. */
    void nextHero(int from) {
        for (turn = from; turn < heroIds.length; turn++) {
            if (GameCanvas.stats[heroIds[turn]][0] > 0) {
                message = GameCanvas.characterNamesList[heroIds[turn]] + "的回合";
                actionMenu.selectedIndex = 0;
                actionMenu.activate();
                phase = 1;
                return;
            }
        }
        actor = -1;
        nextEnemy();
    }

    /** The next standing enemy hits a standing hero; after the last one a new round begins. */
    void nextEnemy() {
        for (actor++; actor < enemyIds.length; actor++) {
            if (enemyHp[actor] > 0) {
                int[] hp = heroHp();
                int pick = Draw.randomInt(0, living(hp));
                int target = 0;
                while (hp[target] <= 0 || pick-- > 0) {
                    target++;
                }
                int[] row = GameCanvas.stats[heroIds[target]];
                int damage = hit(GameCanvas.getEnemyData(enemyIds[actor], 4), row[3]);
                row[0] = Math.max(0, row[0] - damage);
                mark(1, target, damage);
                show(EnemyTable.names[enemyIds[actor]] + "攻击" + GameCanvas.characterNamesList[heroIds[target]]
                        + "，伤害" + damage, living(heroHp()) == 0 ? 7 : 4);
                return;
            }
        }
        nextHero(0);
    }

    void show(String text, int next) {
        message = text;
        timer = 0;
        phase = next;
    }

    /** Every standing hero gains the enemies' exp (twice while difficulty2 is 1) and the party their gold. */
    void win() {
        int exp = 0;
        int gold = 0;
        for (int i = 0; i < enemyIds.length; i++) {
            exp += GameCanvas.getEnemyData(enemyIds[i], 1);
            gold += EnemyTable.rewards[enemyIds[i]];
        }
        if (canvas.difficulty2 == 1) {
            exp *= 2;
        }
        String text = "战斗胜利！经验+" + exp + " 银两+" + gold;
        for (int i = 0; i < heroIds.length; i++) {
            int hero = heroIds[i];
            if (GameCanvas.stats[hero][0] > 0) {
                GameCanvas.hpPairs[hero][0] += exp;
                int level = GameCanvas.stats[hero][8];
                if (GameCanvas.hpPairs[hero][0] >= canvas.getExpForLevel(hero)) {
                    canvas.levelUp(hero);
                }
                if (GameCanvas.stats[hero][8] > level) {
                    text += " " + GameCanvas.characterNamesList[hero] + "升到" + GameCanvas.stats[hero][8] + "级";
                }
            }
        }
        canvas.messageBox.addGold(gold, false);
        show(text, 5);
    }

    /** Back to the map and its music; a win's result becomes a notice; a waiting script goes on. */
    void leave(boolean won) {
        active = false;
        phase = 0;
        optionsPanel = null;
        GameCanvas.cinematic = false;
        GameCanvas.screenState2 = 18;
        canvas.playMusic(1);
        if (won) {
            canvas.messageBox.showMessage(message, 0, true, false);
        }
        canvas.messageBox.signal(3);
    }

    /** All heroes fell: a hasRecord build offers the revive prompt (the battle stays behind it). */
    void lose() {
        if (GameCanvas.hasRecord) {
            canvas.showReviveMenu();
        } else {
            declinePurchase();
        }
    }

    /** The party was restored to full by the mall: every hero stands again and a new round begins. */
    void resumeAfterRevive() {
        for (int i = 0; i < heroIds.length; i++) {
            GameCanvas.stats[heroIds[i]][0] = GameCanvas.stats[heroIds[i]][6];
            GameCanvas.stats[heroIds[i]][1] = GameCanvas.stats[heroIds[i]][7];
        }
        turn = -1;
        show("全员复活！", 3);
        GameCanvas.screenState2 = 15;
    }

    /** The bought one-hit kill: every enemy falls at once and the win follows. */
    void applyPurchase() {
        for (int i = 0; i < enemyIds.length; i++) {
            strike(i, enemyHp[i]);
        }
        optionsPanel = null;
        show("一击必杀！", 3);
    }

    /** The battle is lost: game over (state 11) over a black screen, fire goes back to the title. */
    void declinePurchase() {
        active = false;
        GameCanvas.cinematic = false;
        GameCanvas.gameState = 15;
        GameCanvas.gameOverLines = new String[] {"胜败乃兵家常事", "按确定键返回标题"};
        Menu over = new Menu(null, GameCanvas.gameOverLines, 0, 0, 2, 1, 200);
        over.resident = true;
        over.centered = true;
        over.showHighlight = false;
        over.reset();
        canvas.optionMenu = over;
        canvas.clearBackground = true;
        GameCanvas.screenState2 = 11;
    }

    void draw(Graphics g) {
        if (!active) {
            return;
        }
        int fh = GameCanvas.fontHeight;
        g.setClip(0, 0, 240, 320);
        g.setFont(GameCanvas.smallFont);
        g.setColor(0x203040);
        g.fillRect(0, 0, 240, 250);
        boolean aiming = phase == 18;
        boolean choosing = phase == 1 || phase == 2 || phase == 6 || aiming;
        Menu list = optionsPanel;
        int[] rows = listIds;
        int aimed = aiming && list != null && list.selectedIndex < rows.length ? rows[list.selectedIndex] : -1;
        boolean shown = phase == 3 || phase == 4 || phase == 7;
        int w = 240 / enemyIds.length;
        for (int i = 0; i < enemyIds.length; i++) {
            int x = i * w + w / 2;
            int id = enemyIds[i];
            if (enemyHp[i] > 0) {
                g.setColor(0x903030);
                g.fillRect(x - 16, 20, 32, 40);
            }
            if (aimed == i && !onAllies) {
                g.setColor(GameCanvas.colorYellow);
                g.drawRect(x - 18, 18, 35, 43);
            }
            label(g, EnemyTable.names[id], x, 62, enemyHp[i] > 0);
            label(g, "HP " + enemyHp[i] + " MP " + enemyMp[i], x, 62 + fh, enemyHp[i] > 0);
            if (shown && hitSide == 0 && hitIndex == i) {
                label(g, "-" + hitAmount, x, 4, true);
            }
        }
        for (int i = 0; i < heroIds.length; i++) {
            int[] row = GameCanvas.stats[heroIds[i]];
            int x = 30 + i * 45;
            if (row[0] > 0) {
                g.setColor(GameCanvas.paletteColors[heroIds[i]]);
                g.fillRect(x - 14, 120, 28, 36);
            }
            if ((aimed == i && onAllies) || choosing && i == turn) {
                g.setColor(aimed == i && onAllies ? GameCanvas.colorYellow : GameCanvas.colorWhite);
                g.drawRect(x - 16, 118, 31, 39);
            }
            if (shown && hitSide == 1 && hitIndex == i) {
                label(g, (phase == 3 ? "+" : "-") + hitAmount, x, 118 - fh, true);
            }
            g.setColor(row[0] > 0 ? (choosing && i == turn ? GameCanvas.colorYellow : GameCanvas.colorWhite) : 0x808080);
            g.drawString(GameCanvas.characterNamesList[heroIds[i]] + " HP " + row[0] + "/" + row[6] + " MP " + row[1]
                    + "/" + row[7], 6, 190 + i * (fh + 2), Draw.textAnchor);
        }
        if (phase == 1) {
            actionMenu.draw(g);
        } else if (list != null && (phase == 2 || phase == 6 || aiming)) {
            list.draw(g);
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(GameCanvas.colorWhite);
        g.drawString(message, 4, 300 - fh / 2, Draw.textAnchor);
    }

    /** Text centred on x, grey for a fallen unit. */
    static void label(Graphics g, String text, int x, int y, boolean up) {
        g.setColor(up ? GameCanvas.colorWhite : 0x808080);
        g.drawString(text, x - GameCanvas.smallFont.stringWidth(text) / 2, y, Draw.textAnchor);
    }
}
