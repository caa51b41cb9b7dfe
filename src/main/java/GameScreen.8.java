/*
 * Keeps high scores, settings, the chosen language and a save point in MIDP record stores, and
 * runs the high-score name entry on a Nokia full-screen canvas. Each store holds a single record
 * with id 1: the saver builds it with a DataOutputStream, adds it when the store is empty and
 * overwrites record 1 afterwards. Each loader must read fields in exactly the order its saver
 * wrote them. For a new high score, makeRoomForScore opens a slot, handleKey2 builds the name by
 * multi-tap while drawNameEntry paints it, and the left soft key stores it with setScoreEntry and
 * saveSettings. Most state is held in static fields shared by these methods.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable {
    GameMIDlet midlet;
    // Screen dimensions
    public static int screenWidth;
    public static int screenHeight;
    static int frameCounter = 0;
    DirectGraphics directGraphics;
    /**
     * Not read or written by any method shown here.
     */
    public static byte[] buffer = new byte[1000];
    // Current game state
    public static byte state = 0;
    public static byte flagByte = 0;
    Thread gameThread;
    static byte fps = 5;
    static byte cursor2;
    public static byte inputMode = 6;
    static int frameCounter2 = 0;
    // Language names
    static String[] languageNames = {"ENGLISH", "GERMAN", "FRENCH", "ITALIAN", "SPANISH"};
    /**
     * Persisted by saveLanguage, and used by loadStringTable to pick the resource named "/cs"
     * followed by this number.
     */
    static int currentLanguage; // Current language : Default English
    static String[][] strings; // Master string data
    static String[] playerNames = {"Paula", "Bryan", "Tanya", "Aaron", "Kevin"};
    /**
     * Kept parallel to playerNames, highest first; makeRoomForScore shifts both arrays together so
     * each name stays with its score.
     */
    static int[] highScores = {10000, 7500, 5000, 2500, 1000};
    /**
     * Name being typed on the high-score screen, capped at five characters by handleKey2 and
     * drawNameEntry.
     */
    static String playerName = "";
    /**
     * Multi-tap letter not yet added to playerName; a space means no pending letter.
     */
    char currentChar = ' ';
    long lastTime;
    /**
     * Holds the key code of the last digit key pressed, with 999 meaning no digit key since the
     * last commit; handleKey2 compares it to tell a repeat press from a new key.
     */
    int delay = 999;
    int keyRepeatCount = 0;
    boolean cursorBlink;
    /**
     * Multi-tap letter table read by handleKey2; the indexes it computes run from 0 to 25.
     */
    static String keyMap;
    static int savedPhase;
    static int animStep;
    static byte subState;

    static int actionTimer;
    static int offsetX;
    static int offsetY;
    static int attackState;
    static int barFill = 0;
    static int itemSlot = -1;
    static byte bonusCount;
    static byte arcStep = -1;
    static int pendingIndex = -1;
    static int playerX, playerY;
    static int level = 7;
    static int actorState;
    static byte facing;
    static byte energy;
    static int difficulty;
    static int countJ;
    /**
     * chestCount, countJ, countK and countM are the row counts written and read for movingObjects,
     * items, enemies and boxes in the save-point record.
     */
    static int countK;
    static int chestCount;
    static int countM;
    static int variant;
    String[][] levelNames = null;
    int paragraphCount;
    /**
     * Sixteen entries, so a string-table block may hold at most sixteen paragraphs.
     */
    int[] lineCounts = new int[16];
    public static int bonus2;
    public static int bonusCount2;
    public Image[][] sprites;

    static int currentScore;
    static int hitCount;
    /**
     * Slot opened by makeRoomForScore and filled by setScoreEntry; only valid between those two
     * calls.
     */
    static int insertIndex;
    static int keys;
    static int combo;
    static int deathCount;
    Image footerImage = null;
    Image background = null;
    static int scrollOffset2 = 0;
    boolean keyLocked = false;
    boolean flagged = false;

    private static void saveSettings() {
        DataOutputStream dataOut = null;
        ByteArrayOutputStream bytesOut = null;
        try {
            bytesOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bytesOut);
            // Record layout: five pairs of UTF name and int score, then difficulty, flagByte and
            // fps as single bytes; loadSettings depends on this order.
            for (byte i = 0; i < 5; i++) {
                dataOut.writeUTF(playerNames[i]);
                dataOut.writeInt(highScores[i]);
            }
            // Written as one byte, so difficulty only round-trips for values from -128 to 127.
            dataOut.writeByte(difficulty);
            dataOut.writeByte(flagByte);
            dataOut.writeByte(fps);
            dataOut.flush();
            byte[] data = bytesOut.toByteArray();
            RecordStore store = null;
            store = RecordStore.openRecordStore("settingData", true);
            // The first save adds the record, which becomes id 1; later saves overwrite that same
            // id.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            System.out.println("Exception in save Settings in Record source: " + ex.toString());
        }
    }

    private static void loadSettings() {
        RecordStore store = null;
        byte[] data;
        try {
            store = RecordStore.openRecordStore("settingData", true);
            // With an empty store nothing is assigned, so the static defaults (difficulty 0 and
            // fps 5 at class load) stay in effect.
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
                if (data != null) {
                    ByteArrayInputStream bytesInput = new ByteArrayInputStream(data);
                    DataInputStream dataInput = new DataInputStream(bytesInput);
                    // Closing the store here is safe because getRecord has already copied the
                    // bytes into data.
                    store.closeRecordStore();
                    for (byte i = 0; i < 5; i++) {
                        playerNames[i] = dataInput.readUTF();
                        highScores[i] = dataInput.readInt();
                    }
                    difficulty = dataInput.readByte();
                    flagByte = dataInput.readByte();
                    fps = dataInput.readByte();
                    dataInput.close();
                    bytesInput.close();
                } else {
                    difficulty = 1;
                    fps = 5;
                }
            }
        } catch (Exception ex) {
            System.out.println("Exception in Read Settings in Record source: " + ex.toString());
        }
    }

    private static void saveLanguage() {
        DataOutputStream dataOut = null;
        ByteArrayOutputStream bytesOut = null;
        try {
            bytesOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bytesOut);
            dataOut.writeInt(currentLanguage);
            dataOut.flush();
            byte[] data = bytesOut.toByteArray();
            RecordStore store = null;
            store = RecordStore.openRecordStore("languageData", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            System.out.println("Exception in save languaeg in Record source: " + ex.toString());
        }
    }

    private static void loadLanguage() {
        RecordStore store = null;
        byte[] data;
        try {
            store = RecordStore.openRecordStore("languageData", true);
            // No record yet leaves currentLanguage unchanged, so the static default of 0 still
            // applies.
            if (store.getNumRecords() <= 0) {
                return;
            }
            data = store.getRecord(1);
            if (data != null) {
                ByteArrayInputStream bytesInput = new ByteArrayInputStream(data);
                DataInputStream dataInput = new DataInputStream(bytesInput);
                store.closeRecordStore();
                currentLanguage = dataInput.readInt();
                dataInput.close();
                bytesInput.close();
            } else {
                currentLanguage = 0;
            }
        } catch (Exception ex) {
            // Any read failure falls back to language 0 so later string lookups still have a valid
            // index.
            currentLanguage = 0;
            System.out.println("Exception in Read Settings in Record source: " + ex.toString());
        }
    }

    private static void loadSavePoint() {
        RecordStore store = null;
        byte[] data;
        try {
            store = RecordStore.openRecordStore("SavePointSlot", true);
            if (store.getNumRecords() <= 0) {
                return;
            }
            data = store.getRecord(1);
            if (data != null) {
                ByteArrayInputStream bytesInput = new ByteArrayInputStream(data);
                DataInputStream dataInput = new DataInputStream(bytesInput);
                store.closeRecordStore();
                // Coordinates are stored as ints but cut to short here, and the same values are
                // copied into bonus2 and bonusCount2.
                bonus2 = playerX = (short) dataInput.readInt();
                bonusCount2 = playerY = (short) dataInput.readInt();
                level = dataInput.readByte();
                savedPhase = dataInput.readByte();
                attackState = dataInput.readByte();
                itemSlot = dataInput.readByte();
                barFill = dataInput.readByte();
                offsetX = dataInput.readByte();
                offsetY = dataInput.readByte();
                facing = dataInput.readByte();
                bonusCount = dataInput.readByte();
                energy = dataInput.readByte();
                currentScore = dataInput.readInt();
                hitCount = dataInput.readInt();
                EntityManager.bonusCount = dataInput.readInt();
                keys = dataInput.readInt();
                combo = dataInput.readInt();
                // This slot holds the deathCount that saveSavePoint wrote; it is read into
                // animStep only to keep the larger of the saved and current values, and animStep
                // is then cleared below.
                animStep = dataInput.readInt();
                if (animStep > deathCount) {
                    deathCount = animStep;
                }
                // Transient action state is not stored in the record, so it is reset to idle
                // values after a load.
                actorState = 0;
                animStep = 0;
                actionTimer = 0;
                subState = 0;
                arcStep = -1;
                pendingIndex = -1;
                short vLen = 0;
                chestCount = dataInput.readByte();
                // Each row is stored as a one-byte length followed by that many shorts; rows are
                // written into the existing EntityManager arrays, which must already have enough
                // rows and columns.
                for (byte vRow = 0; vRow < chestCount; ++vRow) {
                    vLen = (short) dataInput.readByte();
                    for (byte vCol = 0; vCol < vLen; ++vCol) {
                        EntityManager.movingObjects[vRow][vCol] = dataInput.readShort();
                    }
                }
                short tLen = 0;
                countJ = dataInput.readByte();
                for (byte tRow = 0; tRow < countJ; ++tRow) {
                    tLen = (short) dataInput.readByte();
                    for (byte tCol = 0; tCol < tLen; ++tCol) {
                        EntityManager.items[tRow][tCol] = dataInput.readShort();
                    }
                }
                short dLen = 0;
                countK = dataInput.readByte();
                for (byte dRow = 0; dRow < countK; ++dRow) {
                    dLen = (short) dataInput.readByte();
                    for (byte dCol = 0; dCol < dLen; ++dCol) {
                        EntityManager.enemies[dRow][dCol] = dataInput.readShort();
                    }
                }
                short eLen = 0;
                countM = dataInput.readByte();
                for (byte eRow = 0; eRow < countM; ++eRow) {
                    eLen = (short) dataInput.readByte();
                    for (byte eCol = 0; eCol < eLen; ++eCol) {
                        EntityManager.boxes[eRow][eCol] = dataInput.readShort();
                    }
                }
                // The two collectedKeys bytes close the record, matching the last writes in
                // saveSavePoint.
                EntityManager.collectedKeys[0] = dataInput.readByte();
                EntityManager.collectedKeys[1] = dataInput.readByte();
                dataInput.close();
                bytesInput.close();
            }
        } catch (Exception ex) {
            System.out.println("Exception in Read Settings in Record source: " + ex.toString());
        }
    }

    public static void saveSavePoint() {
        DataOutputStream dataOut = null;
        ByteArrayOutputStream bytesOut = null;
        try {
            bytesOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bytesOut);
            dataOut.writeInt(playerX);
            // The Y written can differ from playerY: when tileAt(0, 24) is below 416, the loop
            // probes tileAt(0, 24 + n) for n = 8, 12, 16 and so on, stops at the first value of
            // 416 or more, and adds that n to playerY. For example, if the probes at 32 and 36
            // give 300 and then 420, the loop stops at n = 12 and playerY + 12 is saved.
            int playerYStart;
            if (tileAt(0, 24) < 416) {
                for (playerYStart = 8; tileAt(0, 24 + playerYStart) < 416; playerYStart += 4) {
                }
                dataOut.writeInt(playerY + playerYStart);
            } else {
                dataOut.writeInt(playerY);
            }
            dataOut.writeByte(level);
            dataOut.writeByte(savedPhase);
            dataOut.writeByte(attackState);
            dataOut.writeByte(itemSlot);
            dataOut.writeByte(barFill);
            dataOut.writeByte(offsetX);
            dataOut.writeByte(offsetY);
            dataOut.writeByte(facing);
            dataOut.writeByte(bonusCount);
            dataOut.writeByte(energy);
            dataOut.writeInt(currentScore);
            dataOut.writeInt(hitCount);
            dataOut.writeInt(EntityManager.bonusCount);
            dataOut.writeInt(keys);
            dataOut.writeInt(combo);
            // Written into the slot that loadSavePoint reads into animStep, which is how
            // deathCount survives a reload.
            dataOut.writeInt(deathCount);
            // applyStageState runs before the row counts and entity arrays are written, so any
            // change it makes to them is captured in this record.
            if (arcStep >= 0) {
                applyStageState();
            }
            // Counts and row lengths are written as single bytes and read back as signed bytes, so
            // they only round-trip for values from 0 to 127.
            dataOut.writeByte(chestCount);
            for (byte vRow = 0; vRow < chestCount; ++vRow) {
                dataOut.writeByte(EntityManager.movingObjects[vRow].length);
                for (byte vCol = 0; vCol < EntityManager.movingObjects[vRow].length; ++vCol) {
                    dataOut.writeShort(EntityManager.movingObjects[vRow][vCol]);
                }
            }
            dataOut.writeByte(countJ);
            for (byte tRow = 0; tRow < countJ; ++tRow) {
                dataOut.writeByte(EntityManager.items[tRow].length);
                for (byte tCol = 0; tCol < EntityManager.items[tRow].length; ++tCol) {
                    dataOut.writeShort(EntityManager.items[tRow][tCol]);
                }
            }
            dataOut.writeByte(countK);
            for (byte dRow = 0; dRow < countK; ++dRow) {
                dataOut.writeByte(EntityManager.enemies[dRow].length);
                for (byte dCol = 0; dCol < EntityManager.enemies[dRow].length; ++dCol) {
                    dataOut.writeShort(EntityManager.enemies[dRow][dCol]);
                }
            }
            dataOut.writeByte(countM);
            for (byte eRow = 0; eRow < countM; ++eRow) {
                dataOut.writeByte(EntityManager.boxes[eRow].length);
                for (byte eCol = 0; eCol < EntityManager.boxes[eRow].length; ++eCol) {
                    dataOut.writeShort(EntityManager.boxes[eRow][eCol]);
                }
            }
            dataOut.writeByte(EntityManager.collectedKeys[0]);
            dataOut.writeByte(EntityManager.collectedKeys[1]);
            dataOut.flush();
            byte[] data = bytesOut.toByteArray();
            RecordStore store = null;
            store = RecordStore.openRecordStore("SavePointSlot", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            System.out.println("Exception in save Settings in Record source: " + ex.toString());
        }
    }

    /**
     * Restores the built-in table and writes it at once, so the defaults replace any stored
     * scores.
     */
    private void resetHighScores() {
        playerNames[0] = "Paula";
        playerNames[1] = "Bryan";
        playerNames[2] = "Tanya";
        playerNames[3] = "Aaron";
        playerNames[4] = "Kevin";
        highScores[0] = 10000;
        highScores[1] = 7500;
        highScores[2] = 5000;
        highScores[3] = 2500;
        highScores[4] = 1000;
        saveSettings();
    }

    /**
     * Ranks by hitCount. The method finds the first entry strictly below it, shifts that entry and
     * the ones after it down one place, drops the last, and records the slot in insertIndex. For
     * example, with scores 10000, 7500, 5000, 2500 and 1000 and a hitCount of 6000, slot 2 opens,
     * 5000 and 2500 move to slots 3 and 4, and 1000 is lost. A hitCount of 0, or one equal to an
     * existing score, never takes that score's slot.
     */
    private static boolean makeRoomForScore() {
        for (byte i = 0; i < 5; i++) {
            if (highScores[i] < hitCount && hitCount != 0) {
                for (byte j = 4; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                    playerNames[j] = playerNames[j - 1];
                }
                insertIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Must follow a true result from makeRoomForScore; until then, the opened slot still holds a
     * copy of the entry below it.
     */
    private static void setScoreEntry(String name) {
        playerNames[insertIndex] = name;
        highScores[insertIndex] = hitCount;
    }

    private void drawNameEntry(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // Clears a fixed 240 by 320 area, then draws the background and footer with anchor 20,
        // which is TOP|LEFT, the footer sitting flush with the bottom edge.
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(background, 0, 0, 20);
        graphics.drawImage(footerImage, 0, getHeight() - footerImage.getHeight(), 20);
        drawText(graphics, strings[6][9], screenWidth / 2, 40, 17, 1);
        drawText(graphics, strings[6][10], screenWidth / 2, screenHeight / 2 - 40 + 40, 17, 1);
        drawText(graphics, strings[6][11], screenWidth / 2, screenHeight / 2 - 20 + 40 + 40, 17, 1);
        // Toggled on every paint, so the underline cursor blinks at the repaint rate.
        cursorBlink = !cursorBlink;
        // Shows the pending letter after the typed name until the name is full.
        if (playerName.length() < 5) {
            drawText(graphics, playerName + currentChar, 99, 112, 30, 1);
        } else {
            drawText(graphics, playerName, 99, 112, 30, 1);
        }
        // Each character is counted as 7 pixels wide, so with three characters the underline
        // starts at x = 99 + 21 = 120.
        int textWidth = playerName.length() * 8 - playerName.length();
        if (playerName.length() == 0 && cursorBlink) {
            graphics.fillRect(99, 120, 8, 2);
        } else if (playerName.length() < 5 && cursorBlink) {
            graphics.fillRect(99 + textWidth, 120, 8, 2);
        }
        graphics.setColor(50, 72, 184);
        graphics.drawRect(89, 105, 60, 20);
        // Time is compared in whole seconds, so the gap can be anything from about one to three
        // seconds: for example, lastTime at 4.9 s and now at 6.0 s gives 6 - 4 = 2 and commits the
        // letter.
        long currentTime = System.currentTimeMillis();
        // A pending character is committed after about two seconds without a key press
        if (currentTime / 1000L - lastTime / 1000L == 2L
                && currentChar != ' '
                && playerName.length() < 5) {
            playerName = playerName + currentChar;
            delay = 999;
            currentChar = ' ';
            lastTime = System.currentTimeMillis();
            keyRepeatCount = 0;
        }
    }

    private void handleKey2(int key) {
        // -6 and -7 are the Nokia left and right soft key codes. The left key commits any pending
        // letter, stores the entry, saves it and switches to state 7 with the input cleared.
        if (key == -6) {
            if (currentChar != ' ' && playerName.length() < 5) {
                playerName = playerName + currentChar;
            }
            setScoreEntry(playerName);
            saveSettings();
            scrollOffset2 = -getWidth();
            keyLocked = false;
            flagged = false;
            state = 7;
            playerName = "";
            currentChar = ' ';
        } else if (key == -7) {
            // With an empty name the right soft key only drops the pending letter; otherwise it
            // removes the last typed character.
            if (playerName.length() <= 0) {
                playerName = "";
                currentChar = ' ';
                return;
            }
            if (playerName.length() <= 5) {
                playerName = new String(playerName.substring(0, playerName.length() - 1));
            }
            keyRepeatCount = 0;
        } else if (key >= 50 && key <= 57) {
            if (playerName.length() >= 5) {
                return;
            }
            // Keys '2' to '6' and '8' cycle through three letters at 3 * (key - 50) + repeat. Key
            // '8' adds one because key '7' takes four letters, so key '8' with repeat 0 reads
            // index 19.
            if (key != 55 && key != 57) {
                if (keyRepeatCount > 2) {
                    keyRepeatCount = 0;
                }
                if (key == 56) {
                    currentChar = keyMap.charAt(3 * (key - 50) + keyRepeatCount + 1);
                } else {
                    currentChar = keyMap.charAt(3 * (key - 50) + keyRepeatCount);
                }
            }
            // Keys '7' and '9' cycle through four letters: key '7' reads indexes 15 to 18, and key
            // '9' reads 22 to 25 because of the extra letter on key '7'.
            if (key == 55 || key == 57) {
                if (keyRepeatCount > 3) {
                    keyRepeatCount = 0;
                }
                if (key == 57) {
                    currentChar = keyMap.charAt(3 * (key - 50) + keyRepeatCount + 1);
                } else {
                    currentChar = keyMap.charAt(3 * (key - 50) + keyRepeatCount);
                }
            }
            // The count goes up after the letter is chosen, so pressing '2' three times shows
            // indexes 0, 1 and then 2. A different key stores its code in delay and restarts the
            // count at 0; every press restarts the commit timer.
            if (delay == key || delay == 999) {
                ++keyRepeatCount;
                lastTime = System.currentTimeMillis();
            } else {
                delay = key;
                lastTime = System.currentTimeMillis();
                keyRepeatCount = 0;
            }
        } else {
            return;
        }
    }

    private void loadStringTable() {
        try {
            // Table index is level - 1, except that variant 2 of levels 1 and 5 uses the extra
            // entries 6 and 7.
            int targetLevel = level - 1;
            if (level == 1 && variant == 2) {
                targetLevel = 6;
            } else if (level == 5 && variant == 2) {
                targetLevel = 7;
            }
            // Each table entry is a two-byte short, so an entry's byte offset is twice its index.
            int offset = targetLevel << 1;
            DataInputStream dataInput = new DataInputStream(this.getClass().getResourceAsStream(
                    "/cs" + currentLanguage));
            // The leading UTF string is skipped. The short read next gives the block's start,
            // counted from the first byte after that string.
            dataInput.readUTF();
            dataInput.skipBytes(offset);
            short blockSize = dataInput.readShort();
            // Adjusts for the offset + 2 bytes of the table already read. For index 3, offset is
            // 6: the short at table bytes 6 and 7 might say 40, and skipping 40 - 8 = 32 bytes
            // lands on the block.
            dataInput.skipBytes(blockSize - (offset + 2));
            // Block layout: a paragraph count byte, then for each paragraph a line count byte
            // followed by that many UTF lines, stored in levelNames[paragraph][line].
            paragraphCount = dataInput.readByte();
            for (byte para = 0; para < paragraphCount; ++para) {
                lineCounts[para] = dataInput.readByte();
                for (byte line = 0; line < lineCounts[para]; ++line) {
                    levelNames[para][line] = dataInput.readUTF();
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing resource, is only printed, so lines already filled
            // stay as they are.
            System.out.println(" exception xxxxxxxxxxx e " + e);
        }
    }
}
