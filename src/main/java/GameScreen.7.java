/*
 * A Nokia full-screen canvas that drives the game's menus. A single byte `state` selects the
 * current screen, and `handleKey` moves between screens by changing `state`, `menuIndex`,
 * `inputMode` and the lock flags. The drawing helpers read the same static fields to render the
 * screen that matches the current state. All text goes through `drawText`, which cuts each
 * character out of a 7x12 glyph sheet by clipping, so every helper depends on `images` and the
 * `strings` tables being loaded first.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable
{

	GameMIDlet midlet;

	public static int screenWidth;

	public static int screenHeight;

	DirectGraphics directGraphics;

	static Sound sound;
	/**
	 * Static byte buffer of fixed size 1000, shared by every instance of the class.
	 */
	public static byte[] buffer = new byte[1000];

	/**
	 * Current screen, read by `handleKey` and by the drawing helpers to choose their behaviour.
	 */
	public static byte state = 0;
	
	/**
	 * The state that choosing the first entry of the in-game menu (state 12) returns to.
	 */
	public static byte lastStatus = 0x00;

	/**
	 * Index of the selected entry in the current menu; on scrolling screens it is the first text
	 * line shown.
	 */
	public static int menuIndex;

	/**
	 * When zero or below, entry 0 of the start menu cannot be selected or drawn.
	 */
	public static byte flagByte = 0;

	public static short bgOffset;

	public static boolean flagged2;

	/**
	 * Volume level from 1 to 10, changed by keys in state 18, drawn as filled bars and passed to
	 * `setVolumeLevel`.
	 */
	static byte fps = 5;

	/**
	 * Copy of `fps` taken when the volume screen opens, so that the -7 code can undo the changes.
	 */
	static byte cursor2;

	/**
	 * Set to 0 by most menu actions, and to 6 when play resumes or when some screens are left.
	 */
	public static byte inputMode = 6;

	static int frameCounter2 = 0;

	/**
	 * Sprite table: entries 6, 7 and 9 are the glyph sheets for the three text colour modes, and
	 * entry 10 is the scroll arrow.
	 */
	static Image[] images;

	static String[] creditLines;

	static String[][] strings;

	static String[][] dialogues;

	static String[] playerNames = { "Ember", "Flint", "Grove", "Heron", "Ivory" };

	static int[] highScores = { 10000, 7500, 5000, 2500, 1000 };
	
	int	delay = 999;


	static int timer;

	static int animStep;

	static boolean dirty;

	static int level = 7;

	static byte cursor;

	/**
	 * Highest level index that can be chosen in the level list; lower entries are drawn in colour
	 * mode 3.
	 */
	static int difficulty;

	/**
	 * Lowered in steps of 5 by the down keys in state 16, with a floor of 1.
	 */
	static byte frameDelay = 30;

	static int variant;

	static int lives;

	static int cutsceneCounter;

	static boolean altLayout = false;

	static byte menuPhase = 1;

	/**
	 * Either 0 or 1. It is also used as an index into `strings[4]` to pick the sound on/off label.
	 */
	public static byte soundOn = 1;

	public static int bonus2;

	public static int bonusCount2;

	private Graphics bufferGraphics;

	static int hitCount;

	static int deathCount;

	Image background = null;

	static int scrollOffset2 = 0;

	/**
	 * While either `keyLocked` or `flagged` is true, `handleKey` ignores every key.
	 */
	boolean keyLocked;

	boolean flagged;

    /**
     * Draws a column of menu items with selection highlighting.
     *
     * @param g       the graphics context to draw into
     * @param column  the string table to draw: 0=main menu, 1=start menu, 2=level list,
     *                3=in-game menu, 4=options
     * @param header  the header text displayed at the bottom of the screen
     * @param yOffset the starting Y offset for the first menu item
     */
    private void drawMenuColumn(Graphics g, int column, String header, int yOffset)
    {
        // middle of screen
        int y = (screenHeight / 2) - 22;
        DirectUtils.getDirectGraphics(g);
        // draw header at bottom
        drawText(g, header, 88, getHeight() - 55 - 6, 17, 3);

        // `yOffset` moves the whole column, but only for the non-main rows; main-menu text uses a
        // fixed position.
        y += yOffset;

        if (column < 4)
        {
            int rowCount2 = 0;
            // Matches the rule in `handleKey`: entry 0 of the start menu is skipped while
            // `flagByte` is not positive.
            int startIndex = (column == 1 && flagByte <= 0) ? 1 : 0;
            // At most 7 rows are shown. Once `menuIndex` reaches 7, the window starts at
            // `menuIndex - 8`.
            int visibleStartIndex = (menuIndex < 7) ? startIndex : (menuIndex - 7 - 1);
            for (int i6 = visibleStartIndex; i6 < strings[column].length && rowCount2 < 7; i6++, rowCount2++)
            {
                if (i6 == menuIndex)
                {
                    // Only the selected main-menu entry is drawn, at a fixed spot; unselected
                    // main-menu entries are not drawn at all.
                    if (column == 0)
                    {
                        drawText(g, strings[column][i6], (screenWidth / 2) + 100, 258, 17, 3);
                    }
                    else
                    {
                        drawText(g, strings[column][i6], 88, y - 2, 17, 1);
                    }
                }
                else if (column == 2 && i6 <= difficulty)
                {
                    drawText(g, strings[column][i6], 88, y, 17, 3);
                }
                else if (column == 1 || column == 3 || column == 2)
                {
                    drawText(g, strings[column][i6], 88, y, 17, 0);
                }
                y += 15;
            }
            return;
        }

        if (column == 4)
        {
            // Draws `length - 2` rows. Row 0 shows `strings[4][soundOn]`, so the first two strings
            // are the off/on labels, and row j shows `strings[4][j + 1]`. For example, with 4
            // strings this draws the sound label and `strings[4][2]`.
            for (int j11 = 0; j11 < strings[column].length - 2; j11++)
            {
                if (j11 == 0)
                {
                    if (menuIndex == 0)
                    {
                        drawText(g, strings[column][soundOn], 88, y - 45, 17, 1);
                    }
                    else
                    {
                        drawText(g, strings[column][soundOn], 88, y - 45, 17, 0);
                    }
                }
                else if (menuIndex == j11)
                {
                    drawText(g, strings[column][j11 + 1], 88, y - 45, 17, 1);
                }
                else
                {
                    drawText(g, strings[column][j11 + 1], 88, y - 45, 17, 0);
                }
                y += 15;
            }
        }
    }

    /**
     * Draws the volume settings screen, or a notice when sound is off.
     */
    private void drawSoundSettings(Graphics g) {
        int xPos = 40;
        short yPos = (short) (45 + (screenHeight / 2));
        String currentText = "";
        g.drawImage(background, 0, 0, 20);

        if (soundOn == 1) //is on
        {
            g.setColor(255, 0, 0);
            g.drawRect(10, yPos - 12, screenWidth - 20, 28);
            // Ten bars, with bar i being 2*i pixels tall and 10 pixels to the right of the
            // previous one. Bars up to `fps` are filled red, so `fps` = 5 fills the first five.
            for (int i = 1; i <= 10; i++) {
                int h = i;
                if (i <= fps) {
                    g.setColor(255, 0, 0);
                    g.fillRect(xPos, yPos + 13 - h * 2, 5, h * 2);
                }
                g.setColor(255, 255, 255);
                g.drawRect(xPos, yPos + 13 - h * 2, 5, h * 2);
                xPos += 10;
            }
            drawText(g, strings[5][1], 15, yPos + 5, 30, 1);
            drawText(g, strings[5][2], 140, yPos + 5, 30, 1);
            currentText = strings[5][5];
        } else {
            // With sound off, the notice lines in `dialogues[34]` are stacked 20 pixels apart in
            // place of the bars.
            for (int t = 0; t < dialogues[34].length; t++)
                drawText(g, dialogues[34][t], screenWidth >> 1, (yPos - 60) + (t * 20), 17, 1);
            currentText = "";
        }
        drawLabeledText(g, currentText, strings[5][4]);
    }

	/**
	 * Draws a list of text lines starting at the current menu index,
	 * with arrows when more lines lie above or below.
	 */
	private void drawScrollList(Graphics g, String[] text)
	{
		// Lines start at y 12 and advance 12 each, and the loop stops at 120, so at most 9 lines
		// are shown; this matches `h` = 9 in the arrow tests.
		short yPos = 12;
		int h = 9;
		int yPos2 = 0;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		try
		{
			int k;
			// State 14 scrolls the text. `handleKey` stops `menuIndex` once `menuIndex + 9` would
			// pass the length of `creditLines`.
			if (state == 14)
			{
				for (int i = menuIndex; (i < text.length) && (yPos < 120); i++)
				{
					drawText(g, text[i],(screenWidth / 2) + scrollOffset2 + getWidth(),
							40 + yPos - 15, 44, 1);
					yPos += 12;
				}
				k = (screenHeight - images[10].getHeight()) - 10;
				if (menuIndex > 0)
				{
					// The arrow image is drawn with the DirectGraphics 90-degree rotation (0x5a)
					// as the "more above" mark and with 270 as the "more below" mark.
					dg.drawImage(images[10], (screenWidth / 2) + scrollOffset2 + getWidth(),
							k - 10, 17, 0x5a);
				}
				k = (screenHeight - images[10].getHeight()) - 10;
				// Returns early when the last line is already visible, so no downward arrow is
				// drawn.
				if ((menuIndex + h) >= text.length)
				{
					return;
				}
				
				dg.drawImage(images[10], (screenWidth / 2) + scrollOffset2 + getWidth(), k, 17, 270
						);
				
			}
			else if (state == 6 || state == 9)
			{
				for (int i = menuIndex; (i < text.length) && (yPos < 120); i++)
				{
					k = 40 + yPos - 5;
					yPos2 = k;
					drawText(g, text[i], 76, k, 44, 1);
					yPos += 12;
				}
				if (state == 9)
				{
					drawText(g, "www.studio.example", 76, yPos2 + 12, 44, 1);
				}
				// For state 6 no arrows are ever drawn, because its key handler never changes
				// `menuIndex`.
				if ((menuIndex > 0) && (state != 6))
				{
					dg.drawImage(images[10],(screenWidth / 2) + scrollOffset2 + getWidth(), screenHeight - 47, 17, 90);
					if (menuIndex + h < text.length)
					{
						dg.drawImage(images[10], (screenWidth / 2) + scrollOffset2 + getWidth(), screenHeight - 37, 17,270);
					}
				}
			}
			else
			{
				for (int i = menuIndex; (i < text.length) && (yPos < 120); i++)
				{
					drawText(g, text[i], 76, 40 + yPos - 5, 17, 1);
					yPos += 12;
				}
				if (menuIndex > 0)
				{
					dg.drawImage(images[10], screenWidth / 2, screenHeight - 47, 17, 90);
				}
				
				if (menuIndex + h < text.length)
				{
					dg.drawImage(images[10], screenWidth / 2, screenHeight - 37,
							17, 270);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception " + e.toString());
		}
	}

    /**
     * Draws the high scores list (leaderboard) including player names and scores,
     * with the header at a fixed location.
     *
     * @param g the graphics context to draw into
     */
    private void drawHighScores(Graphics g)
    {
        // Each row adds 15 before drawing and then subtracts 20, so the first entry sits at
        // `screenHeight/2 - 80`.
        short yPos = (short) ((screenHeight / 2) - 75);

        drawText(g, strings[0][3], (screenWidth / 2) + 100, 258, 44, 3);

        // iterate over player entries
        byte currentRow = 0;
        while (currentRow < playerNames.length)
        {
            yPos += 15;
            // draw player name
            drawText(g, playerNames[currentRow], 20 + scrollOffset2 + getWidth() + 20, yPos - 20, 30, 1);
            // draw high score value
            drawText(g, highScores[currentRow] + "", 120 + scrollOffset2 + getWidth() + 20, yPos - 20, 30, 1);
            currentRow++;
        }
    }

	private void handleKey(int keyCode)
	{
		
		System.out.println("keyCode "+keyCode + "gameState "+ state);
		// Input is dropped while a transition holds a lock. `keyLocked` and `flagged` are set by
		// the menu actions below.
		if ((keyLocked || flagged))
		{
			return;

		}
		
		System.out.println("keyCode 222222 "+keyCode + "gameState 222222"+ state);
		// Codes -6 and -5 confirm the current entry. Each state either moves to another state or
		// acts on the selected `menuIndex`.
		if (keyCode == -6 || keyCode == -5)
		{
			if (state == 4)
			{
				System.out.println(" ITS IN PROCESS MENU keyCode is  "+keyCode);
				System.out.println(" currentOption is  "+menuIndex);
				if (menuIndex == 0)
				{
					keyLocked = true;
					inputMode = 0;
					state = 5;
					// Starts the start menu on the first entry that can be selected, which is 1
					// when entry 0 is hidden.
					if (flagByte > 0)
					{
						menuIndex = 0;
					}
					else
					{
						menuIndex = 1;
					}
				}
				else if (menuIndex == 1)
				{
					keyLocked = true;
					inputMode = 0;
					menuIndex = 0;
					state = 14;
				}
				else if (menuIndex == 2)
				{
					keyLocked = true;
					inputMode = 0;
					menuIndex = 0;
					state = 6;
				}
				else if (menuIndex == 3)
				{
					keyLocked = true;
					inputMode = 0;
					state = 7;
				}
				else if (menuIndex == 4) // options
				{
					keyLocked = true;
					inputMode = 0;
					state = 8;
					menuIndex = 0;
				}
				else if (menuIndex == 5)
				{
					keyLocked = true;
					inputMode = 0;
					menuIndex = 0;
					state = 9;
				}
				else if (menuIndex == 6)
				{
					keyLocked = true;
					inputMode = 0;
					state = 13;
				}
			}
			else if (state == 5)
			{
				if (menuIndex == 0)
				{
					// Starting a run sets `flagged`, which blocks further keys until another part
					// of the program clears it.
					flagged = true;
					deathCount = 0;
					inputMode = 0;
					bonus2 = 1;
					bonus2 = 1;
					initRun();
					
					
					state = 100;
					dirty = true;
					flagged2 = true;
					bgOffset = -1;
				}
				else if (menuIndex == 1)
				{
					inputMode = 0;
					state = 11;
					menuIndex = 0;
				}
				else if (menuIndex == 2)
				{
					inputMode = 0;
					menuIndex = 0;
					altLayout = true;
					menuPhase = 0;
					variant = 1;
					cutsceneCounter = 0;
					state = 20;
				}
			}
			else if (state == 6)
			{
			}
			else if (state == 7)
			{
			}
			else if (state == 8) // options
			{
				inputMode = 0;
				if (menuIndex == 0) // sound on/off
				{
					// Toggles between 0 and 1. Entry 1 of the in-game menu table takes the
					// matching label from `strings[4]`, and the setting is saved right away.
					soundOn ^= 1;
					if (soundOn == 1)
					{
						strings[3][1] = strings[4][1];
					}
					else
					{
						strings[3][1] = strings[4][0];
					}
					saveSettings();
				}
				else if (menuIndex == 1)// reset high score
				{
					state = 15;
				}
				else if (menuIndex == 2)// volume
				{
					state = 18;
					// Saves the current volume so that leaving with -7 can put it back.
					cursor2 = fps;
				}
			}
			else if (state == 9)
			{
			}
			else if (state == 10)
			{
			}
			else if (state == 11) // start the selected level
			{
				variant = 1;
				cutsceneCounter = 10;
				altLayout = false;
				lives = 1;
				cursor = 0;
				hitCount = 0;
				frameCounter2 = 0;
				inputMode = 0;
				state = 20;
				// The level list is zero-based and `level` is one-based: entry 0 starts level 1.
				level = menuIndex + 1;

				bonus2 = 0;
				bonusCount2 = 0;
			}
			else if (state == 12) // in-game menu
			{
				if (menuIndex == 0)// resume the previous state
				{
					inputMode = 6;
					// Returns to the screen that was running before the in-game menu. State 51
					// also has its `animStep` reset.
					state = lastStatus;
					if (state == 51)
					{
						animStep = 0;
					}
					
					dirty = true;
				}
				else if (menuIndex == 1)// sound on/off
				{
					inputMode = 0;
					soundOn ^= 1;
					if (soundOn == 1)
					{
						strings[3][1] = strings[4][1];
					}
					else
					{
						strings[3][1] = strings[4][0];
					}
					saveSettings();
				}
				else if (menuIndex == 2)
				{
					inputMode = 0;
					state = 16;
					flagged = true;
				}
			}
			else if (state == 13)
			{
				inputMode = 0;
				midlet.exit();
			}
			else if (state == 14)
			{

			}
			else if (state == 15) // reset high scores
			{
				inputMode = 0;
				state = 7;
				resetHighScores();
			}
			else if (state == 16) // back to the main menu
			{
				inputMode = 0;
				menuIndex = 0;
				state = 4;
				// Leaving for the main menu clears both locks, so keys are handled again at once.
				flagged = false;
				keyLocked = false; 
			}
			else if (state == 17)
			{

			}
			else if (state == 18) // apply the volume
			{
				// The volume is only applied while sound is on; otherwise confirming does nothing.
				if (soundOn == 1)
				{
					inputMode = 0;

					setVolumeLevel(fps);
					saveSettings();

					state = 8;
					menuIndex = 2;
				}
			}
			else if (state == 21)
			{

			}
		}
		else if (keyCode == -1 || keyCode == 50 || keyCode == -3)
		{
			if (state == 4 && keyCode == -3)
			{
				menuIndex--;
				if (menuIndex < 0)
				{
					menuIndex = strings[0].length - 1;
				}
			}
			else if (state == 5 && keyCode == -1)
			{
				menuIndex--;
				// The lower bound is `flagByte ^ 1`: 1 when `flagByte` is 0, so a hidden entry 0
				// is skipped when wrapping.
				if (menuIndex < (flagByte ^ 1))
				{
					menuIndex = strings[1].length - 1;
				}
			}
			else if (state == 6)
			{
			}
			else if (state == 7)
			{
			}
			else if (state == 8 && keyCode == -1)
			{
				menuIndex--;
				if (menuIndex < 0)
				{
					// Wraps to `length - 2`, and index 2 is then stepped over. Key navigation in
					// the options list therefore never lands on entry 2; it is only set when
					// returning from the volume screen.
					menuIndex = strings[4].length - 2;

				}

				if (menuIndex == 2)
				{
					menuIndex--;
				}
			}
			else if (state == 9)
			{
			}
			else if (state == 10)
			{
			}
			else if (state == 11)
			{
				menuIndex--;
				if (menuIndex < 0)
				{
					// Wraps to the highest unlocked level, capped at index 5.
					menuIndex = difficulty;
				}
				if (menuIndex > 5)
				{
					menuIndex = 5;
				}
			}
			else if (state == 12) // Game Menu
			{
				menuIndex--;
				if (menuIndex < 0)
				{
					menuIndex = strings[3].length - 1;
				}
			}
			else if (state == 13)
			{
			}
			else if (state == 14 && keyCode == -1)
			{
				menuIndex--;
				if (menuIndex < 0)
				{
					// Clamps at the top instead of wrapping.
					menuIndex = 0;
				}
			}
			else if (state == 16)
			{
			}
			else if (state == 17)
			{
			}
			else if (state == 18)
			{
				// On the volume screen -3 lowers and the other two codes raise, keeping `fps`
				// within 1..10.
				if (keyCode == -3)
				{
					if (fps > 1)
					{
						fps--;
					}
				}
				else if (fps < 10)
				{
					fps++;
				}

			}
		}
		else if (keyCode == -2 || keyCode == 56 || keyCode == -4)
		{
			if (state == 4 && keyCode == -4)
			{
				menuIndex++;
				if (menuIndex >= strings[0].length)
				{
					menuIndex = 0;
				}
			}
			else if (state == 5 && keyCode == -2)
			{
				menuIndex++;
				if (menuIndex >= strings[1].length)
				{
					// Wraps to the first entry that can be selected, matching the hidden-entry
					// rule.
					if (flagByte > 0)
					{
						menuIndex = 0;
					}
					else
					{
						menuIndex = 1;
					}
				}
			}
			else if (state == 6)
			{
			}
			else if (state == 7)
			{
			}
			else if (state == 8 && keyCode == -2)
			{
				menuIndex++;
				if (menuIndex == 2)
				{
					menuIndex = 0;
				}

				if (menuIndex >= strings[4].length - 1)
				{
					menuIndex = 0;
				}
			}
			else if (state == 9)
			{
			}
			else if (state == 10)
			{
			}
			else if (state == 11)
			{
				menuIndex++;
				// The selection wraps after the highest unlocked level or after index 5, whichever
				// comes first.
				if (menuIndex >= difficulty + 1)
				{
					menuIndex = 0;
				}
				if (menuIndex > 5)
				{
					menuIndex = 0;
				}

			}
			else if (state == 12 || state == 21)
			{
				menuIndex++;
				if (menuIndex >= strings[3].length)
				{
					menuIndex = 0;
				}

			}
			else if (state == 13)
			{
			}
			else if (state == 14 && keyCode == -2)
			{
				menuIndex++;
				// Stops scrolling once the 9-line window would pass the end of the text.
				if (menuIndex + 9 > creditLines.length)
				{
					menuIndex--;
				}
			}
			else if (state == 16)
			{
				if (frameDelay > 5)
				{
					// Steps of 5 down to a minimum of 1; for example 30 gives 25, 20, 15, 10, 5,
					// then 1.
					frameDelay -= 5;
				}
				else
				{
					frameDelay = 1;
				}
			}
			else if (state == 18)
			{
				if (keyCode == -4)
				{
					if (fps < 10)
					{
						fps++;
					}
				}
				else if (fps > 1)
				{
					fps--;
				}

			}
		}
		else if (keyCode == -7)
		{
			if (state == 4)
			{
			}
			else if (state == 5)
			{
				inputMode = 0;
				menuIndex = 0;
				state = 4;
				flagged = true;
			}
			else if (state == 6)
			{
			    inputMode = 6;
				state = 4;
				menuIndex = 2;
				flagged = true;
			}
			else if (state == 7)
			{
				inputMode = 0;
				state = 4;
				menuIndex = 3;
				flagged = true;

			}
			else if (state == 8) // options screen exit to main menu
			{
				inputMode = 0;
				state = 4;
				menuIndex = 4;
				flagged = true;
			}
			else if (state == 9)
			{
				inputMode = 6;
				menuIndex = 5;
				state = 4;
				flagged = true;
			}
			else if (state == 10)
			{
			}
			else if (state == 11) // back to the start menu
			{
				inputMode = 0;
				menuIndex = 1;
				state = 5;

			}
			else if (state == 12)
			{
			}
			else if (state == 13)
			{
				inputMode = 0;
				state = 4;
				flagged = true;
			}
			else if (state == 14)
			{
				menuIndex = 1;
				state = 4;
				flagged = true;
			}
			else if (state == 15)// reset high score back to the options menu
			{
				inputMode = 0;

				state = 8;
				menuIndex = 1;
			}
			else if (state == 16)// back to the in-game menu
			{
				keyLocked = true;
				state = 12;
				inputMode = 0;
			}
			else if (state == 17)
			{
			}
			else if (state == 18) // volume back to the options menu, restoring the old volume
			{
				inputMode = 0;
				state = 8;
				menuIndex = 2;
				// Restores the volume saved on entry, discarding the changes made with the arrow
				// keys.
				fps = cursor2;
			}
			else if (state == 21)
			{
			}
		}
		else if (state == 21)
		{
			handleState21Key(keyCode);
		}

	}

	private static void drawText(Graphics g, String s, int x, int y, int anchor, int colorMode)
	{
		// Accented letters are matched by their upper case. The k-th match is drawn as glyph `'a'
		// + k`, so these characters take the sheet slots from 'a' onwards.
		char[] chars = { 'ä', 'ü', 'ö', 'ß', 'é', 'î', 'ê', 'ì', 'è', 'à',
				'û', 'ù', 'ô', 'ï', 'ç', 'â', 'ò', '¿', '¡', 'í', 'á', 'ó' };
		int slen = s.length();
		int ty = y - 2;

		// print text
		if (anchor == 44)
			x = 120 - (slen * 7 >> 1);
		if (anchor == 17 || anchor == 1)
			x = 120 - (slen * 7 >> 1);

		char[] cCh = s.toCharArray();

		int k;
		for (int j = 0; j < slen; j++)
		{
			char ch = cCh[j];
			ch = Character.toUpperCase(ch);
			// Only characters at or above 'z' after upper-casing are looked up. Plain letters
			// become upper case and use their own code.
			if (ch >= 'z')
			{
				for (k = 0; k < chars.length; k++)
				{
					if (Character.toUpperCase(chars[k]) == ch)
					{
						ch = (char) ('a' + k);
						break;
					}
				}
			}

			if (ch < 32)
			{
				// control characters are not drawn
			}
			else
			{
				// clip the image to the character we are over
				g.setClip(x + (j * 7), ty, 7, 12);

				// draw the image at an offset from 0,0 so that it appears
				// the image begins at x,y
				if (colorMode == 1)
					g.drawImage(images[6], (x + (j * 7)) - (((13 * 7) % (13 * 7)) + (((ch - 32) % 13) * 7)), ty - (12 * ((ch - 32) / 13)), 20);
				else if (colorMode == 3)
					g.drawImage(images[9], (x + (j * 7)) - (((13 * 7) % (13 * 7)) + (((ch - 32) % 13) * 7)), ty - (12 * ((ch - 32) / 13)), 20);
				else
					g.drawImage(images[7], (x + (j * 7)) - (((13 * 7) % (13 * 7)) + (((ch - 32) % 13) * 7)), ty - (12 * ((ch - 32) / 13)), 20);
			}
		}

		// remove the clip
		g.setClip(0, 0, screenWidth, screenHeight);

	}

}
