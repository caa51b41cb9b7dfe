/*
 * Draws the story screens shown between levels on a full-screen canvas. drawCutscene2 does one of
 * two things. It can paint one of eight fixed still screens picked by cutscenePhase, each a
 * picture centred at the top with captions and an OK label. When level is below 1, it instead runs
 * a counter-driven scene in which cutsceneCounter is the clock: each call draws the background
 * through drawOverlay and scrollView, animates sprites by counter windows, types the current
 * paragraph of levelNames into a bordered panel one character per call, and then advances the
 * counter. The static fields lives, cnt, cnt1, cutsceneIndex, pageFull and cursor carry the typing
 * position from one call to the next, and when the last paragraph's window ends, state is switched
 * and the offsets are recentred.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are static, so their values carry over from one repaint to the next.
 */
public final class GameScreen extends FullCanvas implements Runnable
{

	GameMIDlet midlet;
	/**
	 * Screen size in pixels; every full-screen fill, the OK label position and the final
	 * recentring are derived from these.
	 */
	public static int screenWidth;
	public static int screenHeight;

	static int frameCounter = 0;
	DirectGraphics dg;

	/**
	 * The scripted scene writes 51 or 100 here when its last paragraph ends.
	 */
	public static byte state = 0;
	public static short bgOffset;
	public static short cutX;
	static int frameCounter2 = 0;

	static int currentLanguage;
	static String[][] strings;
	static int animStep;
	static int actionTimer;
	static int offsetX;
	static int offsetY;
	static int imageIndex;
	static int playerX;
	static int playerY;
	/**
	 * Starts at 7, so until it is changed drawCutscene2 takes the still-screen path chosen by
	 * cutscenePhase.
	 */
	static int level = 7;
	static int actorState;
	static byte cursor;
	static int variant;
	static int lives;
	int walkFrame;
	/**
	 * Clock of the scripted scene: the value 10 shows the intro page, and values above 10 advance
	 * once per call (sometimes jumping forward) and select every animation window and dialogue
	 * paragraph.
	 */
	static int cutsceneCounter;
	/**
	 * Set once six completed lines fill the dialogue panel; from then on only the latest five
	 * lines are drawn and the window scrolls.
	 */
	static boolean pageFull = false;
	/**
	 * Loop index of the completed-line pass; once the panel is full it also marks where the
	 * scrolling window starts, at cutsceneIndex - 5.
	 */
	static int cutsceneIndex;
	/**
	 * Scene script, one row per paragraph: [0] is a speaker code, [1] and [2] are start and end
	 * values of cutsceneCounter as decimal strings, and [3] onward are text lines; row 0 is drawn
	 * whole as the intro page.
	 */
	String[][] levelNames = null;
	/**
	 * Number of paragraph rows in use; lives is never advanced past paragraphCount - 1.
	 */
	int paragraphCount;
	/**
	 * Entry count of each levelNames row, including the three header entries; the typing cursor
	 * cnt stops at lineCounts[row] - 1.
	 */
	int[] lineCounts = new int[16];
	/**
	 * Index, within the current row, of the line being typed; reset to 3, the first text entry.
	 */
	static byte cnt = 0;
	/**
	 * Number of characters of line cnt revealed so far.
	 */
	static byte cnt1 = 0;
	public Graphics g1;
	/* Reference to images*/
	public Image[][] sprites;

	/**
	 * Set when phase 1 or phase 6 is drawn.
	 */
	boolean flagCi = false;

	/**
	 * Pictures are loaded lazily and cleared right after drawing, so each becomes unreachable
	 * before System.gc() and is loaded again on the next call; l6Image serves both phase 7 and
	 * phase 8, which load different files into it.
	 */
	Image endImage = null;
	Image l2Image = null;
	Image l3Image = null;
	Image l4Image = null;
	Image l5Image = null;
	Image l6Image = null;

	/**
	 * Selects which still screen is painted when level is at least 1; values outside 1..8 draw
	 * nothing.
	 */
	int cutscenePhase = 1;

	/**
	 * Each call paints one frame and, on the scripted path, advances the clock, so scene speed
	 * follows the repaint rate; any exception is caught at the end and only logged.
	 */
	private void drawCutscene2(Graphics g)
	{
		System.out.println(" cutsceneCtr " + cutsceneCounter);
		System.out.println(" level " + level);

		// Small monospace font for every caption and dialogue line below.
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		try
		{

			System.out.println(" level111111 " + level);

			// Levels 1 and up take the still-screen path; lower values run the counter-driven
			// scene in the else branch.
			if (level >= 1)
			{

				switch (cutscenePhase)
				{

					// Every case clears to black, centres its picture horizontally 5 px from the
					// top, writes captions every 10 px from y 145 and puts OK 30 px in from the
					// right edge and 20 px up from the bottom.
					case 1:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (endImage == null)
						{

							// createImage throws if the resource is absent; the outer catch then
							// logs it and the frame is left black.
							endImage = Image.createImage("/cs/Level-2-End.png");
						}

						g.drawImage(endImage, (screenWidth - endImage.getWidth())
								/ 2, 5, Graphics.TOP | Graphics.LEFT);

						// level 2-end
						drawText(g, "Joey has infiltrated the ", 10, 145,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "tea House! Hojo has", 10, 155,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, " ordered them to kill", 10, 165,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "Master! Hurry we", 10, 175, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "gotta get to him!", 10, 185, Graphics.TOP
								| Graphics.HCENTER, 3);
						g.setColor(0xffffff);

						g.drawString("OK", screenWidth - 30, screenHeight - 20,
								Graphics.TOP | Graphics.LEFT);

						flagCi = true;
						endImage = null;
						break;

					case 2:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (endImage == null)
						{

							endImage = Image.createImage("/cs/level-1-end.png");
						}
						g.drawImage(endImage, (screenWidth - endImage.getWidth())
								/ 2, 5, Graphics.TOP | Graphics.LEFT);

						// level 1-end
						drawText(g, "A Hero has risen ", 10, 145, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "to fight tyranny.", 10, 155, Graphics.TOP
								| Graphics.HCENTER, 3);
						g.setColor(0xffffff);

						// screenWidth - 15 - 15 and screenHeight - 15 - 5 give the same spot as
						// phase 1; on a 176 px wide screen OK starts at x 146.
						g.drawString("OK", screenWidth - 15 - 15, screenHeight
								- 15 - 5, Graphics.TOP | Graphics.LEFT);
						endImage = null;
						break;
					case 3:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l2Image == null)
						{

							l2Image = Image.createImage("/cs/Level-2_Start.png");
						}

						g.drawImage(l2Image,
								(screenWidth - l2Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);

						// startL-2
						drawText(g, "Hojo's shipment", 10, 145, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "of diamonds has", 10, 155, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "arrived. Get to it!", 10, 165, Graphics.TOP
								| Graphics.HCENTER, 3);
						g.setColor(0xffffff);

						g.drawString("OK", screenWidth - 15 - 15, screenHeight
								- 15 - 5, Graphics.TOP | Graphics.LEFT);
						l2Image = null;
						break;

					case 4:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l3Image == null)
						{

							l3Image = Image.createImage("/cs/Level-3_start.png");
						}

						g.drawImage(l3Image,
								(screenWidth - l3Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);

						//startL-3

						drawText(g, "Face off with  ", 10, 145, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "Meow Meow at ", 10, 155, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "Dockyard Alley.", 10, 165, Graphics.TOP
								| Graphics.HCENTER, 3);

						g.setColor(0xffffff);
						g.drawString("OK", screenWidth - 15 - 15, screenHeight - 15
								- 5, Graphics.TOP | Graphics.LEFT);
						l3Image = null;
						break;

					case 5:

						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l4Image == null)
						{

							l4Image = Image.createImage("/cs/Level-4_start.png");
						}

						g.drawImage(l4Image,
								(screenWidth - l4Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);

						//startL-4

						drawText(g, "On your way to", 10, 145, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "the village where", 10, 155, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "Hojo is hiding.", 10, 165, Graphics.TOP
								| Graphics.HCENTER, 3);

						g.setColor(0xffffff);
						g.drawString("OK", screenWidth - 15 - 15, screenHeight - 15
								- 5, Graphics.TOP | Graphics.LEFT);
						l4Image = null;
						break;

					case 6:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l5Image == null)
						{
							l5Image = Image.createImage("/cs/Level-5_start.png");
						}
						g.drawImage(l5Image,
								(screenWidth - l5Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);
						//startL-5
						drawText(g, "This is your destiny.", 10, 145,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "Fight! Fight with ", 10, 155,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "the fire of", 10, 165, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "revenge. Fight", 10, 175, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "your way to glory!", 10, 185, Graphics.TOP
								| Graphics.HCENTER, 3);

						g.setColor(0xffffff);
						g.drawString("OK", screenWidth - 15 - 15, screenHeight - 15
								- 5, Graphics.TOP | Graphics.LEFT);

						flagCi = true;
						l5Image = null;
						break;
					case 7:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l6Image == null)
						{

							l6Image = Image.createImage("/cs/Level-5-End.png");
						}

						g.drawImage(l6Image,
								(screenWidth - l6Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);

						//"L5-end"
						drawText(g, ": Find Hojo before  ", 10, 145,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "he gets away!", 10, 155, Graphics.TOP
								| Graphics.HCENTER, 3);
						g.setColor(0xffffff);

						g.drawString("OK", screenWidth - 15 - 15, screenHeight - 15
								- 5, Graphics.TOP | Graphics.LEFT);
						l6Image = null;

						break;

					// Phase 7 clears l6Image, so this phase always loads its own file into the
					// same field.
					case 8:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l6Image == null)
						{
							l6Image = Image.createImage("/cs/Level-6_start.png");
						}

						g.drawImage(l6Image,
								(screenWidth - l6Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);

						drawText(g, "This is your moment", 10, 145,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "of truth.This is why you", 10, 155,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "were born.", 10, 165, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "This is the final", 10, 175, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "Showdown.", 10, 185, Graphics.TOP
								| Graphics.HCENTER, 3);

						g.setColor(0xffffff);
						g.drawString("OK", screenWidth - 15 - 15, screenHeight - 15
								- 5, Graphics.TOP | Graphics.LEFT);
						l6Image = null;

						break;

					// Unknown phases return before System.gc(), leaving the canvas untouched.
					default:
						return;
				}
				// Runs after the picture field was cleared, so the decoded image can be collected
				// between calls.
				System.gc();

			}
			else
			{
				// Intro page: this branch never changes cutsceneCounter, so the same page is
				// redrawn on each call while the counter stays at 10.
				if (cutsceneCounter == 10)
				{
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					// Level 1 variant 2 and level 5 variant 1 skip the intro. The counter moves to
					// 11, typing resets to the first text entry, and lives becomes 1, so dialogue
					// starts at row 1.
					if (level == 1 && variant == 2 || level == 5
							&& variant == 1)
					{
						cutsceneCounter = 11;
						cnt = 3;
						cnt1 = 0;
						lives = 1;

						return;
					}

					byte index = 0;
					// Draws every entry of row 0, header entries included, 10 px apart from y 40.
					while (index < lineCounts[0])
					{
						drawText(g, "" + levelNames[0][index], 13,
								40 + index * 10, 30, 1);
						index++;
					}
					drawLabeledText(g, strings[7][8], strings[7][9]);

				}
				else
				{
					// The running scene draws the background, then sprites, then the dialogue
					// panel, and then advances the clock.
					if (cutsceneCounter > 10)
					{
						System.out.println(" ITS IN 300 ");
						// The y offset passed to drawOverlay depends on the level: 50 on a black
						// screen for level 5 variant 2, -30 for level 3 and level 5 variant 1, 0
						// for level 4, and -20 otherwise.
						if (level == 5 && variant == 2)
						{
							System.out.println(" ITS IN 301 ");
							g.setColor(0);
							g.fillRect(0, 0, screenWidth, screenHeight);
							drawOverlay(g, 0, 50);

						}
						else
						{
							if (level == 5 && variant == 1 || level == 3)
							{
								System.out.println(" ITS IN 299 ");
								drawOverlay(g, 0, -30);
							}
							else if (level != 4)
							{
								System.out.println(" ITS IN 302 ");
								drawOverlay(g, 0, -20);
							}
							else if (level == 4)
							{
								System.out.println(" ITS IN 303 ");
								drawOverlay(g, 0, 0);

							}
						}

						// Centres the view on the player, 20 px above its y.
						scrollView(playerX, playerY - 20);
						// The player is drawn at playerX + offsetX, so the walking steps below
						// that add to offsetX move it on screen.
						if (level == 1 && variant == 1 || level == 5)
						{
							System.out.println(" ITS IN 304 ");
							advanceAnim();
							drawSprite(playerX + offsetX, playerY + offsetY,
									actionTimer, 0, 0);
						}

						// Dialogue panel: black from y 135 to the bottom, with a red 1 px outline
						// inset one pixel from the sides.
						g.setColor(0, 0, 0);
						g.fillRect(0, 135, screenWidth, screenHeight);

						g.setColor(255, 0, 0);
						g.drawRect(1, 135, screenWidth - 2, screenHeight - 136);
						g.setColor(0xFFFFF);
						if (level == 1 && variant == 1)
						{
							System.out.println(" ITS IN 305 ");
							g.setColor(210, 123, 78);
							// Before counter 21 only the upright bar is drawn; from 21 up to row
							// 2's start the bar sways and actorState steps through 6, 7 and 0.
							if (cutsceneCounter < 21)
							{
								g.fillRect(65, 80, 2, 45);
							}
							else if (cutsceneCounter > 20
									&& cutsceneCounter < Integer
											.parseInt(levelNames[2][1]))
							{
								g.setColor(210, 123, 78);
								if (cutsceneCounter < 38)
								{
									actorState = 6;
								}
								else if (cutsceneCounter > 46
										&& cutsceneCounter < 50)
								{
									actorState = 7;
									drawSprite(playerX + offsetX, playerY
											+ offsetY, 16, 0, 0);
								}
								else if (cutsceneCounter >= 54)
								{
									actorState = 0;
								}
								// Bar shape by window: upright, then slanted line pairs for 28 to
								// 30 and again from 51 to 87, and upright again from 88.
								if (cutsceneCounter < 28)
								{
									g.fillRect(65, 80, 2, 45);
								}
								else if (cutsceneCounter < 31)
								{
									g.drawLine(67, 80, 66, 125);
									g.drawLine(66, 80, 65, 125);
								}
								else if (cutsceneCounter < 51)
								{
									g.fillRect(65, 80, 2, 45);
								}
								else if (cutsceneCounter < 53)
								{
									g.drawLine(72, 80, 65, 125);
									g.drawLine(73, 80, 66, 125);
								}
								else if (cutsceneCounter < 60)
								{
									g.drawLine(63, 80, 65, 125);
									g.drawLine(62, 80, 64, 125);
								}
								else if (cutsceneCounter < 67)
								{
									g.drawLine(70, 80, 65, 125);
									g.drawLine(71, 80, 66, 125);
								}
								else if (cutsceneCounter < 74)
								{
									g.drawLine(63, 80, 65, 125);
									g.drawLine(62, 80, 64, 125);
								}
								else if (cutsceneCounter < 81)
								{
									g.drawLine(69, 80, 65, 125);
									g.drawLine(68, 80, 66, 125);
								}
								else if (cutsceneCounter < 88)
								{
									g.drawLine(67, 80, 65, 125);
									g.drawLine(66, 80, 66, 125);
								}
								else
								{
									g.fillRect(65, 80, 2, 45);
								}
								// Second actor: frame 142 at x 174 after row 1's start until 74,
								// then at x 160 frame 142 until 214, frame 143 until row 1's end,
								// and frame 144 once the end is reached. Reaching the end also
								// jumps the counter to row 2's start.
								if (cutsceneCounter < Integer
										.parseInt(levelNames[2][1]))
								{

									if (cutsceneCounter > Integer
											.parseInt(levelNames[1][1])
											&& cutsceneCounter < 74)
									{
										drawSprite(174, 211, 142, 1, 0);
									}
									else if (cutsceneCounter >= 74
											&& cutsceneCounter < 214)
									{
										drawSprite(160, 211, 142, 1, 0);
									}
									else if (cutsceneCounter >= 214
											&& cutsceneCounter < Integer
													.parseInt(levelNames[1][2]))
									{
										drawSprite(160, 211, 143, 1, 0);
									}
									else if (cutsceneCounter >= Integer
											.parseInt(levelNames[1][2]))
									{
										drawSprite(160, 211, 144, 1, 0);
										cutsceneCounter = Integer
												.parseInt(levelNames[2][1]);
									}
								}

							}
							else if (cutsceneCounter >= Integer
									.parseInt(levelNames[2][1]))
							{
								g.setColor(210, 123, 78);
								g.fillRect(65, 80, 2, 45);
								drawSprite(playerX + offsetX, playerY + offsetY,
										actionTimer, 0, 0);
								drawSprite(160, 211, 144, 1, 0);
								if (cutsceneCounter >= Integer
										.parseInt(levelNames[2][1])
										&& cutsceneCounter < Integer
												.parseInt(levelNames[2][1])
												+ 50)
								{
									actorState = 2;
									if ((cutsceneCounter & 1) == 0)
									{
										offsetX += 4;
									}
								}
								else if (cutsceneCounter >= Integer
										.parseInt(levelNames[2][1]) + 50)
								{
									if (cutsceneCounter > Integer
											.parseInt(levelNames[2][1]) + 50
											&& cutsceneCounter < Integer
													.parseInt(levelNames[2][2]) - 50)
									{
										actorState = 0;
										actionTimer = 0;
									}
									else
									{

										actorState = 2;
										if ((cutsceneCounter & 1) == 0)
										{
											offsetX += 4;
										}
									}
								}
							}
						}
						else if (level == 1 && variant == 2)
						{
							System.out.println(" ITS IN 306 ");
							g.setColor(0, 0, 255);
							g.fillRect(0, 0, screenWidth, screenHeight);
						}
						else if (level == 2)
						{

							System.out.println(" ITS IN 307 ");
							if (animStep < 6)
							{
								drawSprite(540, 211, 51, 1, 4);
								drawSprite(440, 208, 73, 1, 0);
							}
							else
							{
								drawSprite(540, 211, 52, 1, 4);
								drawSprite(440, 208, 74, 1, 0);
							}
							animStep++;
							if (animStep >= 12)
							{
								animStep = 0;

							}
							drawSprite(620 - cutsceneCounter, 128, 92, 1, 0);
							drawSprite(740 - cutsceneCounter, 128, 92, 1, 0);
						}
						else if (level == 3)
						{
							System.out.println(" ITS IN 308 ");

							drawSprite(725, 136, 146, 1, 0);
							try
							{
								if (cutsceneCounter < Integer
										.parseInt(levelNames[5][1]))
								{
									if (animStep < 6)
									{
										drawSprite(770, 146, 51, 1, 4);
										drawSprite(670, 146, 73, 1, 0);
									}
									else
									{
										drawSprite(770, 146, 52, 1, 4);
										drawSprite(670, 146, 74, 1, 0);
									}
									animStep++;
									if (animStep >= 12)
									{
										animStep = 0;

									}
									// While the counter is past row 4's end, each call adds an
									// extra counter step and re-seeds animStep and both x
									// positions, so the walk that starts at row 5 begins from x
									// 770 and 670.
									if (cutsceneCounter > Integer
											.parseInt(levelNames[4][2]))
									{
										cutsceneCounter++;
										animStep = 53;
										offsetX = 770;
										offsetY = 670;
									}
								}
								else
								{
									// On every third counter value the sprite drawn at offsetY
									// moves 3 px left and the one at offsetX moves 3 px right,
									// cycling frames 53, 54 and 55.
									if (cutsceneCounter % 3 == 0)
									{
										offsetY -= 3;

										offsetX += 3;
										animStep = animStep < 55 ? animStep + 1
												: 53;
									}
									drawSprite(offsetY, 146, animStep + 17, 1, 4);
									drawSprite(offsetX, 146, animStep, 1, 0);
								}
							}
							catch (Exception e)
							{
								System.out.println("Exception e");
							}

						}
						else if (level == 4)
						{
							System.out.println(" ITS IN 309 ");
							drawSprite(880, 168, 15, 0, 0);
							drawSprite(875, 168, 136, 1, 0);
						}
						else if (level == 5 && variant == 1)
						{
							System.out.println(" ITS IN 310 ");
							try
							{
								drawSprite(798, 148, 100, 1, 0);
								if (cutsceneCounter < 150)
								{
									drawSprite(750, 148, 51, 2, 0);
									drawSprite(790, 148, 73, 1, 4);
									// Counter 131 jumps straight to 150, which starts the walk at
									// cutX 750 with frame 53.
									if (cutsceneCounter > 130)
									{
										cutsceneCounter = 150;
										walkFrame = 53;
										cutX = 750;
									}
								}
								else if (cutsceneCounter < 194)
								{
									// cutX grows by 6 px on every fourth value: 150 to 193 holds
									// 11 multiples of 4, so it ends at 816 with the second sprite
									// 40 px ahead.
									if (cutsceneCounter % 4 == 0)
									{
										cutX += 6;

										walkFrame = walkFrame < 55 ? walkFrame + 1
												: 53;
									}
									drawSprite(cutX + 40, 146, walkFrame + 17, 1, 0);
									drawSprite(cutX, 146, walkFrame, 2, 0);
								}
								else if (cutsceneCounter < 264)
								{
									// After that the player walks from 194 to 263, idles from 264
									// to 343 and then walks on, with offsetY fixed at 115.
									offsetY = 115;
									actorState = 2;
									if ((cutsceneCounter & 1) == 0)
									{
										offsetX += 4;
									}
								}
								else if (cutsceneCounter < 344)
								{
									actorState = 0;
								}
								else
								{
									drawSprite(playerX + offsetX, playerY + offsetY,
											actionTimer, 0, 0);
									actorState = 2;
									if ((cutsceneCounter & 1) == 0)
									{
										offsetX += 4;
									}
								}
							}

							catch (Exception e)
							{
								System.out.println("Exception " + e.toString()
										+ "counter " + cutsceneCounter);
							}

						}
						else if (level == 5 && variant == 2)
						{
							System.out.println(" ITS IN 311 ");
							if (cutsceneCounter < 20)
							{
								// drawTileBlock is called in 10-step windows, first at x 920 and
								// then at 870, with codes 0x81 and 0x82, before the player starts
								// walking at 60.
								drawTileBlock(920, 50, 0x81);

							}
							else if (cutsceneCounter < 30)
							{
								drawTileBlock(920, 30, 0x81);
								drawTileBlock(920, 34, 0x81);
							}
							else if (cutsceneCounter < 40)
							{
								drawTileBlock(920, 30, 0x82);
								drawTileBlock(920, 34, 0x82);
								drawTileBlock(870, 50, 0x81);
							}
							else if (cutsceneCounter < 50)
							{
								drawTileBlock(870, 30, 0x81);
								drawTileBlock(870, 34, 0x81);
							}
							else if (cutsceneCounter < 60)
							{
								drawTileBlock(870, 30, 0x82);
								drawTileBlock(870, 34, 0x82);
							}
							else if (cutsceneCounter < 124)
							{
								actorState = 2;
								if ((cutsceneCounter & 1) == 0)
								{
									offsetX += 4;
								}
							}
							else if (cutsceneCounter < 144)
							{
								if (cutsceneCounter == 124)
								{
									// actionTimer is reset only on entering the idle window at
									// 124, not on every idle call.
									actionTimer = 0;
								}
								actorState = 0;
							}
							else
							{
								drawSprite(playerX + offsetX, playerY + offsetY,
										actionTimer, 0, 0);
								actorState = 2;
								if ((cutsceneCounter & 1) == 0)
								{
									offsetX += 4;
								}
							}
						}
						else if (level == 6)
						{
							System.out.println(" ITS IN 312 ");
							// The player uses frame 145 before 52 and frame 0 after. From 41 a
							// second sprite follows a fixed path, x from 210 to 270 and y from
							// playerY + 52 to playerY + 96, changing frames and resting on 51 from
							// 76.
							if (cutsceneCounter < 52)
							{
								drawSprite(playerX + offsetX + 10, playerY
										+ offsetY, 145, 1, 0);
							}
							else
							{
								drawSprite(playerX + offsetX + 10, playerY
										+ offsetY, 0, 0, 4);
							}
							if (cutsceneCounter > 40)
							{
								if (cutsceneCounter < 43)
								{
									drawSprite(210, playerY + 56, 66, 2, 0);
								}
								else if (cutsceneCounter < 45)
								{
									drawSprite(215, playerY + 54, 66, 2, 0);
								}
								else if (cutsceneCounter < 48)
								{
									drawSprite(220, playerY + 52, 66, 2, 0);
								}
								else if (cutsceneCounter < 52)
								{
									drawSprite(230, playerY + 54, 66, 2, 0);
								}
								else if (cutsceneCounter < 56)
								{
									drawSprite(240, playerY + 60, 68, 2, 0);
								}
								else if (cutsceneCounter < 60)
								{
									drawSprite(245, playerY + 66, 68, 2, 0);
								}
								else if (cutsceneCounter < 64)
								{
									drawSprite(255, playerY + 80, 68, 2, 0);
								}
								else if (cutsceneCounter < 68)
								{
									drawSprite(260, playerY + 86, 65, 2, 0);
								}
								else if (cutsceneCounter < 72)
								{
									drawSprite(265, playerY + 94, 65, 2, 0);
								}
								else if (cutsceneCounter < 76)
								{
									drawSprite(270, playerY + 96, 52, 2, 0);
								}
								else
								{
									drawSprite(270, playerY + 96, 51, 2, 0);
								}
							}
						}

						// Dialogue for paragraph row lives; a row without a speaker code draws
						// "Nothing :" and the row index on g1 instead.
						if (levelNames[lives][0] != null)
						{
							System.out.println(" ITS IN 313 level" + level);

							// A paragraph is shown only while the counter is strictly between its
							// start and end values; cursor records that it was shown, so the row
							// can be advanced once the window closes.
							if (cutsceneCounter > Integer
									.parseInt(levelNames[lives][1])
									&& cutsceneCounter < Integer
											.parseInt(levelNames[lives][2]))
							{
								cursor = 1;
								// The speaker code picks the portrait drawn at (5, 138); S and G
								// map to the same image, and an unmatched code keeps the previous
								// imageIndex.
								if (levelNames[lives][0].equals("B"))
								{
									imageIndex = 137;

								}
								else if (levelNames[lives][0].equals("S"))
								{
									imageIndex = 141;
								}
								else if (levelNames[lives][0].equals("M"))
								{
									imageIndex = 138;
								}
								else if (levelNames[lives][0].equals("F"))
								{
									imageIndex = 140;
								}
								else if (levelNames[lives][0].equals("G"))
								{
									imageIndex = 141;
								}

								g.drawImage(sprites[1][imageIndex], 5, 138,
										Graphics.TOP | Graphics.LEFT);
								if (!pageFull)
								{
									for (cutsceneIndex = 3; cutsceneIndex < cnt; cutsceneIndex++)
									{
										drawText(g, ""
												+ levelNames[lives][cutsceneIndex],
												25, 138 + (cutsceneIndex - 3) * 9,
												25);

									}
									if (cutsceneIndex == 9)
									{
										pageFull = true;
									}
								}
								else
								{

									// Full panel: five lines from cutsceneIndex - 5 to cnt - 1;
									// for example, cutsceneIndex 10 and cnt 10 draw entries 5 to 9
									// at y 138 to 174.
									for (byte j = (byte) (cutsceneIndex - 5), k = 0; j < cnt; j++, k++)
									{
										drawText(g, ""
												+ levelNames[lives][j], 25,
												138 + k * 9, 25);
									}
								}

								// reveal the current line one character per frame
								if (levelNames[lives][cnt] != null)
								{
									// The partial line goes at y 182 below the scrolled window, or
									// directly under the completed lines before the panel fills.
									if (pageFull)
									{
										drawText(g, ""
												+ levelNames[lives][cnt].substring(0,
														cnt1), 25, 182, 25);
									}
									else
									{
										drawText(g, ""
												+ levelNames[lives][cnt].substring(0,
														cnt1), 25, 138 + (cnt - 3)
												* 9, 25);
									}

									// Sleeping 50 ms blocks the calling thread and spaces each
									// revealed character at least 50 ms apart.
									try
									{
										Thread.sleep(50);
									}
									catch (Exception e)
									{
									}
								}

								// Once a line is complete, typing moves to the next entry until
								// lineCounts[lives] - 1, after which the last line stays complete;
								// with a full panel, each new line also shifts the window by one.
								if (cnt1 < levelNames[lives][cnt].length())
								{
									cnt1++;
								}
								else if (cnt < lineCounts[lives] - 1)
								{
									cnt++;
									cnt1 = 0;
									if (pageFull)
									{
										cutsceneIndex++;
									}
								}

								// The window's last value is end - 1, where the call sleeps 2 s to
								// hold the finished page.
								if (cutsceneCounter >= Integer
										.parseInt(levelNames[lives][2]) - 1)
								{
									try
									{
										Thread.sleep(2000);
									}
									catch (Exception e)
									{
									}
								}
							}
							else if (cursor == 1)
							{
								// First call after the window closes: move to the next row unless
								// already on the last, and reset typing to entry 3 with an empty
								// panel.
								cursor = 0;
								if (lives < paragraphCount - 1)
								{
									lives++;
								}
								cnt = 3;
								cnt1 = 0;
								cutsceneIndex = 0;
								pageFull = false;
							}
						}
						else
						{
							this.g1.setColor(255, 255, 255);
							this.g1.drawString("Nothing : " + lives, 10, 10, 20);
						}

						// The scene ends once the last row is current and the counter reaches its
						// end - 1. Then state is set, and offsets go to the screen centre (88 on a
						// 176 px wide screen), and the counter stops advancing.
						if (cutsceneCounter >= Integer
								.parseInt(levelNames[lives][2]) - 1
								&& lives >= paragraphCount - 1)
						{
							state = (level == 1 || level == 5)
									&& variant == 2 ? (byte) 51
									: (byte) 100;
							offsetX = screenWidth >> 1;
							offsetY = screenHeight >> 1;
							animStep = 0;
							frameCounter2 = 0;

						}
						else
						{
							// Normal one-step advance per call; level 3 adds an extra step earlier
							// in the frame.
							cutsceneCounter++;
						}
						drawLabeledText(g, "", strings[7][9]);
					}
				}

			}
		}
		catch (Exception e)
		{
			// Any failure in the frame, such as an absent picture, a malformed number in
			// levelNames or an index past a row, ends the frame here and is only logged.
			this.g1.setColor(255, 255, 255);
			System.out.println("Execption in cutScene " + e.toString());
		}
	}
}
