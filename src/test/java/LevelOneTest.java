import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Playing level 1, which holds one of every enemy type, item type and moving
 * object, and the rules that play rests on. One running game: every test starts in level 1. As a
 * fixture a test may put the player next to the thing it is about (and clear enemies the player
 * would have beaten on the way), but the action itself goes through the keys and the game loop.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelOneTest extends GameTestSupport {

    /** Score per enemy type (killEnemy's table). */
    private static final int[] KILL_SCORE = {100, 200, 150, 250, 175};
    /** Dying state per enemy type (killEnemy's table). */
    private static final int[] DYING_STATE = {5, 15, 40, 31, 36};

    @Test
    public void a_levelOneIsPlayedWithTheKeys() {
        inLevelOne();
        assertEquals("the first enemy of level 1 is still there", 0, EntityManager.enemies[0][0]);
        int clock = GameScreen.clockSeconds;

        // walk, then jump
        int x = GameScreen.playerX;
        assertTrue("-4 walks", holdAndWatch(-4, 400, () -> GameScreen.actorState == 1));
        assertTrue(GameScreen.playerX > x);
        waitFor("standing", 2000, () -> GameScreen.actorState == 0);
        int y = GameScreen.playerY;
        display().keyPressed(-1);
        waitFor("a jump", 2000, () -> GameScreen.playerY < y - 8);
        display().keyReleased(-1);
        waitFor("the landing", 3000, () -> GameScreen.playerY == y && GameScreen.actorState == 0);

        // run to the first enemy and fight it with the attack key until it dies
        assertTrue("walking on becomes a run", holdAndWatch(-4, 1500, () -> GameScreen.actorState == 2));
        int score = GameScreen.currentScore;
        assertTrue("the enemy is beaten", fight(0, 30000));
        assertEquals("a type 0 enemy scores 100", score + KILL_SCORE[0], GameScreen.currentScore);
        waitFor("standing", 3000, () -> GameScreen.actorState == 0);
        assertTrue("-2 crouches", holdAndWatch(-2, 400, () -> GameScreen.actorState == 3));
        press(-1);
        waitFor("standing up", 2000, () -> GameScreen.actorState == 0);

        // key 3: the flying kick carries the player forward
        int kickFrom = GameScreen.playerX;
        int ahead = GameScreen.facing == 0 ? 1 : -1;
        press(51);
        waitFor("the flying kick", 2000, () -> GameScreen.actorState == 29);
        waitFor("the landing", 3000, () -> GameScreen.actorState == 0);
        assertTrue("the kick carried the player forward", (GameScreen.playerX - kickFrom) * ahead > 0);
        assertTrue("the clock runs", GameScreen.clockSeconds + 60 * GameScreen.clockMinutes > clock);
        assertTrue("the player lives on", GameScreen.state == 0 && GameScreen.health > 0);
    }

    @Test
    public void b_boxBreaksAndDropsItsItem() {
        inLevelOne();
        short[] box = EntityManager.boxes[0];
        int boxX = box[1];
        int boxY = box[2];
        int drop = box[3];
        assertTrue("the box is whole", boxX > 0);
        clearEnemiesNear(boxX, boxY + 24, 160);
        placeAt(boxX - 24, boxY + 24, 0);

        long end = System.currentTimeMillis() + 5000;
        while (EntityManager.boxes[0][1] > 0 && System.currentTimeMillis() < end) {
            press(-5);
        }
        assertTrue("attacks break the box", EntityManager.boxes[0][1] < 0);
        assertEquals("its item drops where the box stood", boxX, EntityManager.items[drop][1]);
        assertEquals(boxY + 10, EntityManager.items[drop][2]);
    }

    @Test
    public void c_hitsHurtEnemiesAndKillsScoreByType() {
        inLevelOne();
        for (int type = 0; type <= 4; type++) {
            int id = liveEnemy(type);
            clearEnemiesNear(enemyX(id), EntityManager.enemies[id][2] + 16, 200, id);
            GameScreen.health = 110;
            // The turret (type 4) is met from behind; the others face the player.
            int side = type == 4 ? (EntityManager.enemies[id][8] == 4 ? 1 : -1) : (EntityManager.enemies[id][8] == 4 ? -1 : 1);
            placeAt(enemyX(id) + side * 22, EntityManager.enemies[id][2] + 16, side > 0 ? 4 : 0);

            if (type == 0) {
                // one landed attack raises the enemy's damage (its health drops)
                long end = System.currentTimeMillis() + 8000;
                while (EntityManager.enemies[id][11] == 0 && System.currentTimeMillis() < end) {
                    faceAndAttack(id);
                }
                assertTrue("a hit hurts the enemy", EntityManager.enemies[id][11] > 0);
            }

            // Fixture: the enemy took all but one point of damage earlier (unless the hit above
            // already finished it).
            if (EntityManager.enemies[id][11] < EntityManager.maxHealth) {
                EntityManager.enemies[id][11] = (short) (EntityManager.maxHealth - 1);
            }
            GameScreen.weaponType = 0;
            int score = GameScreen.currentScore;
            boolean killCam = false;
            long end = System.currentTimeMillis() + 15000;
            while (EntityManager.enemies[id][1] != -1000 && System.currentTimeMillis() < end) {
                if (GameScreen.state != 0) {
                    fail("play stopped (state " + GameScreen.state + ") while fighting type " + type);
                }
                if (EntityManager.enemies[id][11] < EntityManager.maxHealth) {
                    faceAndAttack(id);
                } else {
                    pause(10);
                }
                // the kill-cam lasts from the killing hit until 20 frames after the body is gone
                killCam |= GameScreen.actorState == -12;
            }
            killCam |= GameScreen.actorState == -12;
            assertEquals("type " + type + " is removed", -1000, EntityManager.enemies[id][1]);
            assertEquals("type " + type + " scores", score + KILL_SCORE[type], GameScreen.currentScore);
            if (type == 1 || type == 3) {
                waitFor("the end of the kill-cam", 3000, () -> GameScreen.actorState != -12);
                assertTrue("killing type " + type + " shows the kill-cam", killCam);
                assertTrue("play goes on after the kill-cam", EntityManager.animating);
            }
        }
    }

    @Test
    public void d_weaponIsPickedUpByCrouchingAndThrownWithKeyZero() {
        inLevelOne();
        int w = findItem(90);
        short[] item = EntityManager.items[w];
        assertEquals("the weapon lies untouched", 0, item[3]);
        int weaponX = item[1];
        clearEnemiesNear(weaponX, floorBelow(weaponX, item[2]), 200);
        placeAt(weaponX, floorBelow(weaponX, item[2]), 0);
        assertEquals(0, GameScreen.weaponType);
        int score = GameScreen.currentScore;

        display().keyPressed(-2);
        waitFor("the pick-up", 3000, () -> GameScreen.weaponType == 1);
        display().keyReleased(-2);
        assertEquals("the weapon is carried", w, GameScreen.weaponItem);
        assertEquals("off the map", -1000, EntityManager.items[w][1]);
        assertEquals("a first pick-up scores 50", score + 50, GameScreen.currentScore);
        waitFor("standing", 3000, () -> GameScreen.actorState == 0);

        int from = worldX();
        press(48);
        waitFor("the throw", 2000, () -> GameScreen.weaponType == 0);
        assertEquals("nothing carried", -1, GameScreen.weaponItem);
        waitFor("the weapon lands", 3000, () -> EntityManager.items[w][3] == 2);
        assertTrue("it flew forward", EntityManager.items[w][1] > from);
    }

    @Test
    public void e_healthIsRefusedAtFullHealthAndTakenWhenHurt() {
        inLevelOne();
        int found = -1;
        for (int i = 0; i < GameScreen.itemCount && found < 0; i++) {
            short[] it = EntityManager.items[i];
            // one lying on a stretch of floor the player can walk along
            if (it[0] == 101 && it[1] > 0 && floorBelow(it[1] - 40, it[2]) == floorBelow(it[1], it[2])
                    && floorBelow(it[1] + 20, it[2]) == floorBelow(it[1], it[2])) {
                found = i;
            }
        }
        assertTrue("level 1 has a health item on a floor", found >= 0);
        final int healthItem = found;
        short[] item = EntityManager.items[healthItem];
        int itemX = item[1];
        int floor = floorBelow(itemX, item[2]);
        clearEnemiesNear(itemX, floor, 200);
        GameScreen.health = 110;
        placeAt(itemX - 30, floor, 0);
        hold(-4, 600);
        pause(300);
        assertEquals("at full health the item stays", itemX, EntityManager.items[healthItem][1]);
        assertEquals(110, GameScreen.health);

        // Fixture: hurt earlier.
        GameScreen.health = 60;
        placeAt(itemX - 30, floor, 0);
        hold(-4, 600);
        waitFor("the health pick-up", 3000, () -> EntityManager.items[healthItem][1] == -1000);
        waitFor("its sequence", 3000, () -> GameScreen.actorState == 0);
        assertEquals("health rises by 16", 76, GameScreen.health);
    }

    @Test
    public void f_keyOpensItsDoor() {
        inLevelOne();
        int k = findItem(4);
        int keyId = EntityManager.items[k][3];
        int d = -1;
        for (int i = 0; i < GameScreen.itemCount; i++) {
            if (EntityManager.items[i][0] == 10 && EntityManager.items[i][4] == keyId) {
                d = i;
            }
        }
        assertTrue("the key has a door", d >= 0);
        final int door = d;
        int doorX = EntityManager.items[door][1];
        int doorFloor = EntityManager.items[door][2] + 40;
        clearEnemiesNear(doorX, doorFloor, 300);
        assertEquals("the door is shut", 0, EntityManager.items[door][3]);

        // Without the key the door holds.
        placeAt(doorX - 40, doorFloor, 0);
        hold(-4, 1000);
        assertEquals("no key, no way through", 0, EntityManager.items[door][3]);
        assertTrue(worldX() < doorX);

        // The key, then the door.
        short[] key = EntityManager.items[k];
        placeAt(key[1] - 30, floorBelow(key[1], key[2]), 0);
        hold(-4, 600);
        waitFor("the key", 2000, () -> EntityManager.collectedKeys[0] == keyId);
        assertEquals(-1000, EntityManager.items[k][1]);

        placeAt(doorX - 40, doorFloor, 0);
        hold(-4, 1500);
        waitFor("the door opening", 2000, () -> EntityManager.items[door][3] == 2);
        assertEquals("the key is used up", 0, EntityManager.collectedKeys[0]);
        hold(-4, 800);
        assertTrue("the way through is open", worldX() > doorX + 8);
    }

    @Test
    public void g_switchOpensItsGateAndStartsTheCountdown() {
        inLevelOne();
        int s = findItem(8);
        short[] sw = EntityManager.items[s];
        int gate = sw[11];
        assertEquals("the switch works a gate", 13, EntityManager.items[gate][0]);
        int floor = floorBelow(sw[1], sw[2]);
        clearEnemiesNear(sw[1], floor, 300);
        placeAt(sw[1] - 8, floor, 0);
        int x = GameScreen.playerX;

        press(53);
        waitFor("the view on the gate", 3000, () -> GameScreen.actorState == -3);
        waitFor("the gate open and the player back", 5000,
                () -> GameScreen.actorState != -3 && EntityManager.items[gate][3] == 2);
        assertEquals("the player is back at the switch", x, GameScreen.playerX, 8);
        int gaugeStart = GameScreen.gaugeFrame;
        pause(500);
        assertTrue("the countdown gauge runs", GameScreen.gaugeFrame > gaugeStart && GameScreen.gaugeFrame < 8000);

        hold(-4, 2000);
        assertTrue("through the gate", worldX() > EntityManager.items[gate][1]);
        assertEquals("passing the gate stops the countdown", -1, GameScreen.arcStep);
        assertEquals("and keeps the gate open", 6, EntityManager.items[gate][3]);
    }

    @Test
    public void h_liveLaserHurts() {
        inLevelOne();
        int laserItem = findItem(15);
        short[] laser = EntityManager.items[laserItem];
        assertTrue("the laser is live", laser[3] > 0);
        int laserX = laser[1];
        int floor = floorBelow(laserX, laser[2]);
        clearEnemiesNear(laserX, floor, 200);
        GameScreen.health = 110;
        placeAt(laserX - 40, floor, 0);
        hold(-4, 800);
        waitFor("the laser hit", 2000, () -> EntityManager.items[laserItem][1] == -1000);
        assertEquals("it costs 8 health", 102, GameScreen.health);
    }

    @Test
    public void y_deadlyTileEndsInTheContinueQuestion() {
        inLevelOne();
        // The first pit with deadly tiles at its bottom; a platform may sweep over it.
        int[] pit = deadlyPit();
        int edgeX = pit[0] * 8 - 2;
        int floorY = pit[1] * 8;
        clearEnemiesNear(edgeX, floorY, 200);
        GameScreen.health = 110;
        int p = platformOver(edgeX, floorY);
        // Step in while the platform moves away on the far side (it moves only while in view).
        if (p >= 0) {
            final int platform = p;
            placeAt(edgeX - 60, floorY, 0);
            short[] o = EntityManager.movingObjects[platform];
            int halfWidth = GameScreen.spriteInfo[93][2];
            waitFor("the platform on the far side", 8000,
                    () -> o[5] > 0 && o[1] - halfWidth + Math.abs(o[5]) > edgeX + 12);
        }
        placeAt(edgeX, floorY, 0);
        hold(-4, 200);
        waitFor("the continue question", 5000, () -> GameScreen.state == 111);
        assertEquals("the deadly tile took the player", 25, GameScreen.actorState);

        press(-5);
        waitFor("level 1 again", 5000, () -> GameScreen.state == 0);
        assertEquals(110, GameScreen.health);
    }

    @Test
    public void ya_aSecondEnemysDeathLeavesTheFirstDyingInStep() throws Exception {
        // After the continue question (y_ test) level 1 is back as it started.
        inLevelOne();
        // Two live enemies of types 2 and 4 (no kill-cam), neither in its dying state.
        int[] pair = {-1, -1};
        for (int i = 0, n = 0; i < GameScreen.enemyCount && n < 2; i++) {
            short[] e = EntityManager.enemies[i];
            if (e[1] != -1000 && (e[0] == 2 || e[0] == 4) && e[3] != DYING_STATE[e[0]]) {
                pair[n++] = i;
            }
        }
        assertTrue("level 1 has two such enemies left", pair[1] >= 0);
        int a = pair[0];
        int b = pair[1];
        // Paused, the loop leaves the enemies alone; EntityManager's own steps run one at a time.
        GameFlowSupport.pauseGame();
        int playerState = GameScreen.actorState;
        // Player state 9 takes updateEnemyAI straight to its damage clamp.
        GameScreen.actorState = 9;
        EntityManager.enemies[a][11] = EntityManager.maxHealth;
        enemyStep("updateEnemyAI", a, 0);
        for (int i = 0; i < 3; i++) {
            enemyStep("killEnemy", a);
        }
        int tick = EntityManager.enemies[a][5];

        EntityManager.enemies[b][11] = EntityManager.maxHealth;
        enemyStep("updateEnemyAI", b, 0);
        enemyStep("killEnemy", a);
        enemyStep("killEnemy", b);
        GameScreen.actorState = playerState;
        assertEquals("the first death goes on", tick + 1, EntityManager.enemies[a][5]);
        assertEquals("the second enemy starts dying", DYING_STATE[EntityManager.enemies[b][0]], EntityManager.enemies[b][3]);
        press(-5);
        waitFor("the level", 2000, () -> GameScreen.state == 0);
    }

    @Test
    public void z_keyOneGrabsWithATokenOnly() {
        // After the continue question (y_ test) level 1 is back as it started, with its enemies.
        inLevelOne();
        int id = liveEnemy(0);
        int floor = EntityManager.enemies[id][2] + 16;
        clearEnemiesNear(enemyX(id), floor, 200, id);
        GameScreen.health = 110;
        // Fixture: no token left from earlier play.
        GameScreen.tokenCount = 0;

        // without a token key 1 only makes the player hop
        int side = EntityManager.enemies[id][8] == 4 ? -1 : 1;
        placeAt(enemyX(id) + side * 18, floor, side > 0 ? 4 : 0);
        assertTrue("the hop", keyOneUntil(() -> GameScreen.actorState == -1));
        waitFor("the landing", 3000, () -> GameScreen.actorState >= 0 && GameScreen.actorState != 9);
        assertTrue("no grab", EntityManager.enemies[id][1] != -1000);

        // a token, then the grab, which spends it and finishes the enemy
        int t = findItem(131);
        short[] token = EntityManager.items[t];
        int tokenFloor = floorBelow(token[1], token[2]);
        clearEnemiesNear(token[1], tokenFloor, 200, id);
        placeAt(token[1] - 30, tokenFloor, 0);
        hold(-4, 600);
        waitFor("the token", 2000, () -> GameScreen.tokenCount == 1);

        // the enemy may have turned meanwhile: stand in front of it again, touching it, as a
        // player on its right only counts as facing it on contact
        int front = EntityManager.enemies[id][8] == 4 ? -1 : 1;
        placeAt(enemyX(id) + front * 12, floor, front > 0 ? 4 : 0);
        int score = GameScreen.currentScore;
        assertTrue("the grab", keyOneUntil(() -> GameScreen.actorState == 26 || GameScreen.actorState == 27));
        assertEquals("the grab spends the token", 0, GameScreen.tokenCount);
        waitFor("the enemy finished", 6000, () -> EntityManager.enemies[id][1] == -1000);
        assertEquals("and scored", score + KILL_SCORE[0], GameScreen.currentScore);
    }

    // ---------------------------------------------------------------- helpers

    /** Into level 1 from the start of the program, or back into play after a death. */
    private static void inLevelOne() {
        if (midlet == null) {
            toTitle(false);
            toMainMenu();
            playLevel(1);
        }
        if (GameScreen.state == 111) {
            press(-5);
        }
        waitFor("level 1", 5000, () -> GameScreen.state == 0 && GameScreen.level == 1);
        waitFor("the player free", 5000, () -> GameScreen.actorState >= 0 && GameScreen.actorState != 9);
    }

    private static int worldX() {
        return GameScreen.playerX + GameScreen.offsetX;
    }

    /** Puts the player's feet at (x, floorY), standing, facing 0 (right) or 4 (left). */
    private static void placeAt(int x, int floorY, int facing) {
        GameScreen.actorState = 0;
        GameScreen.animStep = 0;
        GameScreen.frameIndex = 0;
        GameScreen.currentObject = -1;
        GameScreen.pendingKey = 0;
        GameScreen.playerX = x - GameScreen.offsetX;
        GameScreen.playerY = floorY - 21 - GameScreen.offsetY;
        GameScreen.facing = (byte) facing;
        pause(300);
    }

    /** Key 1 once the player is free, again if the enemy's hit came first; true once c holds. */
    private static boolean keyOneUntil(Condition c) {
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            waitFor("the player free", 3000, () -> c.holds() || GameScreen.actorState >= 0 && GameScreen.actorState <= 2);
            if (c.holds()) {
                return true;
            }
            press(49);
            for (long retryEnd = System.currentTimeMillis() + 800; System.currentTimeMillis() < retryEnd; pause(5)) {
                if (c.holds()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void hold(int key, long ms) {
        display().keyPressed(key);
        pause(ms);
        display().keyReleased(key);
        pause(60);
    }

    /** Holds a key; true if the condition held at some point meanwhile. */
    private static boolean holdAndWatch(int key, long ms, Condition c) {
        boolean seen = false;
        display().keyPressed(key);
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            seen |= c.holds();
            pause(5);
        }
        display().keyReleased(key);
        pause(60);
        return seen;
    }

    private static int enemyX(int id) {
        return EntityManager.enemies[id][1] + Math.abs(EntityManager.enemies[id][10]);
    }

    /** Runs one of EntityManager's private per-enemy steps on the running game's manager. */
    private static void enemyStep(String method, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        java.lang.reflect.Method m = EntityManager.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        m.invoke(midlet.screen.entityManager, values);
    }

    private static int liveEnemy(int type) {
        for (int i = 0; i < GameScreen.enemyCount; i++) {
            if (EntityManager.enemies[i][0] == type && EntityManager.enemies[i][1] != -1000) {
                return i;
            }
        }
        fail("level 1 has a type " + type + " enemy");
        return -1;
    }

    /** Fixture: enemies on the floor at (x, floorY), other than keep, were beaten earlier. */
    private static void clearEnemiesNear(int x, int floorY, int range, int... keep) {
        for (int i = 0; i < GameScreen.enemyCount; i++) {
            boolean kept = false;
            for (int k : keep) {
                kept |= k == i;
            }
            if (!kept && Math.abs(enemyX(i) - x) < range && Math.abs(EntityManager.enemies[i][2] + 16 - floorY) < 64) {
                EntityManager.enemies[i][1] = -1000;
            }
        }
    }

    /** Turns towards the enemy if needed, then one attack. */
    private static void faceAndAttack(int id) {
        int ex = enemyX(id);
        if (ex > worldX() && GameScreen.facing != 0) {
            hold(-4, 90);
        } else if (ex < worldX() && GameScreen.facing != 4) {
            hold(-3, 90);
        }
        press(-5);
    }

    /** Fights an enemy with the keys alone; true once it is removed. */
    private static boolean fight(int id, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (EntityManager.enemies[id][1] != -1000 && System.currentTimeMillis() < end) {
            if (GameScreen.state != 0) {
                fail("play stopped (state " + GameScreen.state + ") in the fight");
            }
            if (EntityManager.enemies[id][11] < EntityManager.maxHealth) {
                faceAndAttack(id);
            } else {
                pause(20);
            }
        }
        return EntityManager.enemies[id][1] == -1000;
    }

    private static int findItem(int type) {
        for (int i = 0; i < GameScreen.itemCount; i++) {
            if (EntityManager.items[i][0] == type && EntityManager.items[i][1] > 0) {
                return i;
            }
        }
        fail("level 1 has an item of type " + type);
        return -1;
    }

    private static int tile(int col, int row) {
        return GameScreen.tileMap[(row << GameScreen.mapShift) + col] & 0x7fff;
    }

    /** The top of the first solid tile at or below (x, y). */
    private static int floorBelow(int x, int y) {
        int row = y >> 3;
        while (tile(x >> 3, row) < 416) {
            row++;
        }
        return row << 3;
    }

    /** {column of the first deadly tile of a pit, floor row of the bank left of it}. */
    private static int[] deadlyPit() {
        int stride = 1 << GameScreen.mapShift;
        int rows = GameScreen.tileMap.length / stride;
        for (int row = 1; row < rows; row++) {
            for (int col = 1; col < stride; col++) {
                int t = tile(col, row);
                if ((t == 478 || t == 479) && tile(col - 1, row) >= 416) {
                    // the bank's surface: the first solid row with open air above it
                    for (int r = row; r > 0; r--) {
                        if (tile(col - 1, r) >= 416 && tile(col - 1, r - 1) < 416 && tile(col, r) < 416) {
                            return new int[]{col, r};
                        }
                    }
                }
            }
        }
        fail("level 1 has a pit with deadly tiles");
        return null;
    }

    /** A horizontal platform (kind 3 or 4) sweeping the floor row at x, or -1. */
    private static int platformOver(int x, int floorY) {
        for (int i = 0; i < GameScreen.movingObjectCount; i++) {
            short[] o = EntityManager.movingObjects[i];
            if ((o[0] == 3 || o[0] == 4) && Math.abs(o[2] - floorY) < 16 && x > o[1] - 40 && x < o[1] + o[4] + 40) {
                return i;
            }
        }
        return -1;
    }
}
