/*
 * The script runner (GameCanvas.messageBox): loads and runs the story scripts, keeps the named ints that
 * a save stores, and the notices that slide in on the top line (GameCanvas.itemName).
 *
 * Script format: plain UTF-8 text, one command per line, words split by spaces ('#' starts a comment).
 * The header of /start.s is read once when the game starts, so every run has the same tables:
 *   var <name> ...                      the named ints, in this order (saveGame stores them by index)
 *   art <name> <c2> ... <c8> <text>     a formation (artNames, cmdTable columns 2-8: percent more max HP,
 *                                       max MP, stat 2, 3, 9, 10, 4; cmdLabels)
 * A new game runs the script from the top; ":<label>" starts a section that an event runs: a talk (an
 * actor's script), a choice, a kind 1 actor's prompt, or "/" + name for a named cell. Commands (dir: 0 up,
 * 1 down, 2 left, 3 right; a command that opens another screen goes on when the map shows again):
 *   end                                 the player walks again
 *   goto <label>                        if <name> <value> <label>: go on at label when the int equals value
 *   set <name> <value>                  add <name> <value>
 *   map <id> <col> <row> <dir> <name>   loads "/map" + id, puts the hero on the cell, shows the map's name
 *   say <npc row> <L|R> <text>          a dialog (state 10) of that npc.tbd row, its portrait (heroes 0-5)
 *                                       on the left or right; waits until it closes
 *   choose <label> <row> ...            a menu of the rows (101): the row picked goes into optionIndex and
 *                                       the script goes on at label; closing the menu ends the script
 *   pan <dx> <dy> <step>                pans the camera (23); waits
 *   move <actor> <dir> <cells>          the actor walks; waits.  anim <actor> <sequence> <times>: waits
 *   face <actor> <dir>
 *   timed [<actor>]                     the actor (by default the one that sent the prompt) goes away and
 *                                       comes back roaming after 60 s of play (GameCanvas.effects)
 *   join <hero>                         formation <id>: learned, and the formation screen opens
 *   task <text>                         notice <text>
 *   gold <n>                            item <id> <n>: given, or taken when n < 0, with a notice
 *   flash <ticks>                       drain <HP per frame, 0 stops>   timer <ticks>
 *   hidebg <0|1>                        hidemap <0|1>
 *   battle <enemy row> ...              a battle; goes on once it is won
 *   shop <item id> ...                  save <slot>   trial: the trial-end prompt while isST is 0
 *   ending <text>                       the ending (24): the text ('|' breaks a line) scrolls up
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class Director {
    /** mode: 3 runs the script, 4 loads, 5 the player walks, 6 waits for a signal. */
    static final int RUN = 3, LOADING = 4, WALK = 5, WAIT = 6;
    static int mode;
    static int loadStatus;
    /** Loading bar of state 2: script lines read of all. */
    static int scaleNum;
    static int scaleDen = 1;
    static boolean skipLogo;
    /** The name of the map shown. */
    static String currentMapName;
    /** Events sent (sendMessage) and not run yet. */
    static Vector eventQueue = new Vector();
    static Vector menuItems = new Vector();
    /** The store of named ints: names[i] is the name of variables[i]; heroCount is its size. */
    static String[] names = new String[64];
    static int[] variables = new int[64];
    static int heroCount;
    GameCanvas canvas;
    /** Notices waiting; messageIndex is the next one. */
    Vector messages = new Vector();
    int messageIndex;
    /** The notice on the top line, " " when none, and the ticks it has rested there. */
    String messageText = " ";
    int noticeTicks;
    /** A loaded game goes on where it was saved instead of running the script from the top. */
    boolean continued;
    /** The script's lines while they are read, one batch per tick of the loading screen. */
    String[] lines;
    int parsed;
    Vector commands = new Vector();
    Hashtable labels = new Hashtable();
    /** The next command, -1 when none runs. */
    int pc = -1;

    Director(GameCanvas canvas) {
        this.canvas = canvas;
        String[] header = Animation.readLines("/start.s");
        Vector arts = new Vector();
        heroCount = 0;
        for (int i = 0; i < header.length; i++) {
            String[] w = Animation.words(header[i]);
            if (w[0].equals("var")) {
                for (int j = 1; j < w.length; j++) names[heroCount++] = w[j];
            } else if (w[0].equals("art")) {
                arts.addElement(w);
            }
        }
        GameCanvas.artNames = new String[arts.size()];
        GameCanvas.cmdLabels = new String[arts.size()];
        GameCanvas.cmdTable = new int[arts.size()][9];
        for (int i = 0; i < arts.size(); i++) {
            String[] w = (String[]) arts.elementAt(i);
            GameCanvas.artNames[i] = w[1];
            for (int c = 2; c <= 8; c++) GameCanvas.cmdTable[i][c] = Integer.parseInt(w[c]);
            GameCanvas.cmdLabels[i] = w[9];
        }
    }

    /** The slot of a named int. Every name is declared by the script header; another is added with a warning. */
    static int indexOf(String name) {
        for (int i = 0; i < heroCount; i++) {
            if (names[i].equals(name)) return i;
        }
        System.out.println("named int not declared in /start.s: " + name);
        names[heroCount] = name;
        variables[heroCount] = 0;
        return heroCount++;
    }

    static int getStat(String name) {
        return variables[indexOf(name)];
    }

    static void setFlag(String name, int value) {
        variables[indexOf(name)] = value;
    }

    /** Before a new or loaded game: the ints back to 0 but isST (set by loadSettings), nothing running. */
    void reset() {
        int st = getStat("isST");
        for (int i = 0; i < heroCount; i++) variables[i] = 0;
        setFlag("isST", st);
        pc = -1;
        lines = null;
        messages.removeAllElements();
        messageIndex = 0;
        messageText = " ";
        canvas.blocked = false;
    }

    /** Starts reading a script; the loading screen's tick reads it and shows its tip meanwhile. */
    void load(String path) {
        lines = Animation.readLines(path);
        parsed = 0;
        commands.removeAllElements();
        labels.clear();
        scaleNum = 0;
        scaleDen = lines.length;
        pc = -1;
        GameCanvas.showRandomBanner();
    }

    void start() {
        if (continued) load("/start.s");
        mode = LOADING;
    }

    /** Once per tick on the map, the loading screen, the title and in battle. */
    void tick() {
        if (lines != null) {
            parse();
            return;
        }
        if (!" ".equals(messageText) && GameCanvas.nameShift >= 3 && ++noticeTicks > 40) nextNotice();
        if (mode == WALK && eventQueue.size() > 0 && GameCanvas.screenState2 == 18) {
            String event = (String) eventQueue.elementAt(0);
            eventQueue.removeElementAt(0);
            runScript(event);
            if (mode == WALK) end();
        }
        run();
    }

    /** Reads six more lines of the script; when all are read the game begins. */
    void parse() {
        for (int n = 0; n < 6 && parsed < lines.length; n++, parsed++) {
            String line = lines[parsed];
            if (line.charAt(0) == ':') {
                labels.put(line.substring(1), new Integer(commands.size()));
            } else if (!line.startsWith("var ") && !line.startsWith("art ")) {
                commands.addElement(Animation.words(line));
            }
        }
        scaleNum = parsed;
        if (parsed < lines.length) return;
        lines = null;
        if (continued) {
            // the hero stands where loadGame put it, on the map the save names
            currentMapName = canvas.mapName;
            GameCanvas.hero.face(GameCanvas.hero.direction);
            canvas.loadMap(String.valueOf(getStat("map")));
            canvas.centerCamera();
            GameCanvas.screenState2 = 18;
            show(currentMapName);
        } else {
            pc = 0;
            mode = RUN;
        }
    }

    /** Runs commands until one waits, opens another screen or ends the script. */
    void run() {
        for (int n = 0; n < 200 && mode == RUN && (GameCanvas.screenState2 == 18 || GameCanvas.screenState2 == 2); n++) {
            if (pc < 0 || pc >= commands.size()) {
                end();
            } else {
                exec((String[]) commands.elementAt(pc++));
            }
        }
    }

    /** No script runs: the player walks, and the hero a kind 1 actor stopped is free. */
    void end() {
        pc = -1;
        mode = WALK;
        canvas.blocked = false;
        Actor a = findActor(canvas.buyHint);
        if (a != null) a.pushing = false;
    }

    void exec(String[] w) {
        String c = w[0];
        Actor a = w.length > 1 ? findActor(w[1]) : null;
        if (c.equals("end")) {
            end();
        } else if (c.equals("goto")) {
            setState(w[1]);
        } else if (c.equals("if")) {
            if (getStat(w[1]) == num(w[2])) setState(w[3]);
        } else if (c.equals("set")) {
            setFlag(w[1], num(w[2]));
        } else if (c.equals("add")) {
            setFlag(w[1], getStat(w[1]) + num(w[2]));
        } else if (c.equals("map")) {
            currentMapName = w[5];
            setFlag("map", num(w[1]));
            canvas.loadMap(w[1]);
            Actor h = GameCanvas.hero;
            h.x = num(w[2]) * 16 + (16 - h.width) / 2;
            h.y = num(w[3]) * 16 + (16 - h.height) / 2;
            h.face(num(w[4]));
            h.onMapLoaded();
            GameCanvas.flagQ = GameCanvas.flagR = GameCanvas.flagS = GameCanvas.flagT = false; // arrives standing
            canvas.centerCamera();
            GameCanvas.screenState2 = 18;
            show(currentMapName);
        } else if (c.equals("say")) {
            int row = num(w[1]);
            canvas.levelName = row < 6 ? GameCanvas.characterNamesList[row] : Actor.npcNames[row];
            canvas.portraitImage = row < 6 ? GameCanvas.loadImage("gamemenuhead" + row, 4, null) : null;
            GameCanvas.portraitOnLeft = w[2].equals("L");
            GameCanvas.dialogLines = GameCanvas.wrapText(rest(w, 3), 220);
            canvas.pageFirstLine = 0;
            canvas.typingPhase = 0;
            canvas.typedChars = 0;
            canvas.pageFlipped = false;
            GameCanvas.screenState2 = 10;
            mode = WAIT;
        } else if (c.equals("choose")) {
            canvas.heroName = w[1];
            canvas.menuLabels = new String[w.length - 2];
            System.arraycopy(w, 2, canvas.menuLabels, 0, w.length - 2);
            canvas.showOptionMenu();
            end();
        } else if (c.equals("pan")) {
            canvas.offsetX = num(w[1]);
            canvas.offsetY = num(w[2]);
            canvas.moveStep = num(w[3]);
            GameCanvas.screenState2 = 23;
            mode = WAIT;
        } else if (c.equals("move")) {
            a.setDirection(num(w[2]));
            a.moveDirection = a.direction;
            a.action = a.targetIndex;
            a.stepCount = 0;
            a.stepLimit = num(w[3]) * 16 / a.speed - 1;
            a.chasing = false;
            a.moving = true;
            canvas.message = a.id;
            mode = WAIT;
        } else if (c.equals("anim")) {
            a.action = a.animation = num(w[2]);
            a.frame = a.tick = 0;
            a.tickLimit = a.sprite.animations[a.action].ticks - 1;
            a.repeatCount = num(w[3]);
            a.animating = true;
            GameCanvas.dialogText = a.id;
            mode = WAIT;
        } else if (c.equals("face")) {
            a.face(num(w[2]));
        } else if (c.equals("timed")) {
            if (a == null) a = findActor(canvas.buyHint);
            a.state = 4;
            a.timerStart = System.currentTimeMillis();
            a.timerOffset = 0;
            GameCanvas.effects.addElement(a);
        } else if (c.equals("join")) {
            Item hero = new Item();
            hero.id = num(w[1]);
            GameCanvas.heroList.addElement(hero);
            if (GameCanvas.battleParty.size() < 3) GameCanvas.battleParty.addElement(hero);
            showMessage(GameCanvas.characterNamesList[hero.id] + "\u52a0\u5165\u961f\u4f0d", 0, true, false);
        } else if (c.equals("formation")) {
            Item art = new Item();
            art.id = num(w[1]);
            GameCanvas.failedList.addElement(art);
            showMessage("\u5b66\u4f1a\u9635\u6cd5" + GameCanvas.artNames[art.id], 0, true, false);
            canvas.selectAttackOption();
        } else if (c.equals("task")) {
            GameCanvas.taskText = rest(w, 1);
        } else if (c.equals("notice")) {
            showMessage(rest(w, 1), 0, true, false);
        } else if (c.equals("gold")) {
            addGold(num(w[1]), true);
        } else if (c.equals("item")) {
            addItem(num(w[1]), num(w[2]), true);
        } else if (c.equals("flash")) {
            canvas.flashTick = num(w[1]);
            canvas.canEquip = true;
        } else if (c.equals("drain")) {
            if (canvas.effectSystem == null) {
                canvas.effectSystem = new SpriteSheet(GameCanvas.loadAction("fire", new String[] {"fire"}, null));
            }
            GameCanvas.cmdStep = num(w[1]);
            GameCanvas.cmdEnabled = GameCanvas.cmdStep > 0;
        } else if (c.equals("timer")) {
            canvas.currentMap.timer = num(w[1]);
            canvas.canSell = true;
        } else if (c.equals("hidebg")) {
            GameCanvas.hideBackground = num(w[1]) == 1;
        } else if (c.equals("hidemap")) {
            GameCanvas.hideSprites = num(w[1]) == 1;
        } else if (c.equals("battle")) {
            canvas.battleManager.start(nums(w));
            if (GameCanvas.screenState2 == 15) mode = WAIT;
        } else if (c.equals("shop")) {
            canvas.shopScreen.open(nums(w));
        } else if (c.equals("save")) {
            canvas.saveGame(num(w[1]));
        } else if (c.equals("ending")) {
            canvas.menuItems = GameCanvas.wrapText(rest(w, 1).replace('|', '\n'), 184);
            GameCanvas.introPhase = 5;
            canvas.scrollOffset = 0;
            canvas.scrolling = false;
            canvas.scrollHeld = false;
            canvas.animFrame = 0;
            GameCanvas.screenState2 = 24;
        } else if (c.equals("trial")) {
            if (getStat("isST") == 0) canvas.showConfirmDialog();
        } else {
            System.out.println("unknown script command: " + c);
        }
    }

    static int num(String word) {
        return Integer.parseInt(word);
    }

    /** The numbers after the command word. */
    static int[] nums(String[] w) {
        int[] n = new int[w.length - 1];
        for (int i = 1; i < w.length; i++) n[i - 1] = num(w[i]);
        return n;
    }

    /** The words from index from on, joined again by spaces. */
    static String rest(String[] w, int from) {
        StringBuffer b = new StringBuffer(w[from]);
        for (int i = from + 1; i < w.length; i++) b.append(' ').append(w[i]);
        return b.toString();
    }

    /** A wait ends (a camera pan, an actor's walk or animation, a won battle): the script goes on in mode m. */
    void signal(int m) {
        if (mode == WAIT) mode = m;
    }

    void setState(int state) {
        mode = state;
    }

    /** Goes on at label (a choice's row goes here). */
    void setState(String label) {
        runScript(label);
    }

    void setMode(int mode) {
        Director.mode = mode;
    }

    /** A dialog closed: as a signal. */
    void changeMode(int mode) {
        signal(mode);
    }

    Actor findActor(String id) {
        for (int i = 0; id != null && i < GameCanvas.effectList.size(); i++) {
            Actor a = (Actor) GameCanvas.effectList.elementAt(i);
            if (id.equals(a.id)) return a;
        }
        return null;
    }

    /** Runs the section at label script, if the script has one. */
    void runScript(String script) {
        Integer at = script == null ? null : (Integer) labels.get(script);
        if (at != null) {
            pc = at.intValue();
            mode = RUN;
        }
    }

    /** Sends an event (a named cell's "/" + name, a kind 1 actor's prompt): it runs once the player walks. */
    void sendMessage(String message) {
        eventQueue.addElement(message);
    }

    /** The name of the cell, or null. */
    String nameAt(int col, int row) {
        TileMap m = canvas.currentMap;
        return m == null ? null : (String) m.cells.get(new Integer(row * m.columns + col));
    }

    /** Shows a notice on the top line now. */
    void show(String text) {
        messageText = text;
        noticeTicks = 0;
        showMessage(text);
    }

    /** Slides text in on the top line, as the map's name. */
    void showMessage(String text) {
        canvas.itemName = text;
        GameCanvas.nameShift = -GameCanvas.smallFont.stringWidth(text);
    }

    /** A notice: shown now, or after the ones on and waiting when queued. time and centered are not used: each
     *  notice slides in and rests 40 ticks on the top line. */
    void showMessage(String text, int time, boolean queued, boolean centered) {
        if (queued && !" ".equals(messageText) && (noticeTicks <= 40 || messageIndex < messages.size())) {
            messages.addElement(text);
        } else {
            show(text);
        }
    }

    /** The shown notice has rested: the next one, or the map's name on the top line again. */
    void nextNotice() {
        if (messageIndex < messages.size()) {
            show((String) messages.elementAt(messageIndex++));
        } else {
            messages.removeAllElements();
            messageIndex = 0;
            messageText = " ";
            canvas.itemName = currentMapName;
        }
    }

    void addGold(int amount, boolean notify) {
        canvas.gold = Math.max(0, canvas.gold + amount);
        if (notify) {
            showMessage((amount < 0 ? "\u5931\u53bb\u767d\u94f6" : "\u83b7\u5f97\u767d\u94f6") + Math.abs(amount) + "\u4e24", 0, true, false);
        }
    }

    void addItem(int itemId, int count, boolean notify) {
        GameCanvas.dataIndex[itemId] = Math.max(0, GameCanvas.dataIndex[itemId] + count);
        if (notify) {
            showMessage((count < 0 ? "\u5931\u53bb" : "\u83b7\u5f97") + GameCanvas.itemNames[itemId] + "\u00d7" + Math.abs(count), 0, true, false);
        }
    }
}
