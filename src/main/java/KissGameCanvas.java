/*
 * Runs a small target game for a 128 by 128 phone screen as one state machine: the int state picks
 * what paint draws and how keyPressed reacts, and most screens move on by assigning it. The player
 * steers a cursor and fires at figures that pop up, gaining 100 for some and losing 75 for others.
 * The run loop on its own thread calls repaint about every 60 ms and counts timeLeft down once a
 * second, so each paint call is one game frame, and frameCounter times the logo, briefing and
 * result screens. Menus, the country picker and the four courses are anonymous subclasses that
 * read and write this canvas's fields directly, above all levelScore, lives, fireHeld, the cursor
 * and actorStates. A course is loaded only from the briefing screen, which calls resetLevel, then
 * startLevel, then switches to play.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas gives the whole screen and delivers the soft keys as key events; the negative codes
 * in the key handlers are its key codes, paired in the code with the keypad digits: -1 up, -2
 * down, -3 left, -4 right, -5 centre, -6 and -7 the soft keys.
 */
public final class KissGameCanvas extends FullCanvas implements Runnable {
	/**
	 * Current menu. The briefing sets it to null when play starts, and the pause, course-complete
	 * and submit-prompt handlers build a new one when they find it null.
	 */
	Menu menu;
	/**
	 * Bitmap fonts handed to TextBox.drawText: the black one for text on the background, the white
	 * one for text on the filled black boxes and the menu buttons.
	 */
	Image fontBlack;
	Image fontWhite;
	/**
	 * Shared text box: the menu sub-states, the submit prompt and the failure path call setText on
	 * it and draw it later, so what shows is whatever was set last.
	 */
	TextBox dialogBox;
	MenuScreen menuScreen;
	ScoreScreen scoreScreen;
	/**
	 * Screen of the canvas: 9 logo, 0 splash, 1 menu, 3 play, 4 briefing, 5 course result, 6
	 * submit prompt, 7 failed, 10 country picker, 11 final totals, 100 to 102 image screens. Each
	 * menu has its own field with this name, so code inside a menu writes this one as
	 * KissGameCanvas.this.state.
	 */
	int state;
	GameMIDlet midlet;
	CountryMenu countryMenu;
	Image logoImage;
	Image splashImage;
	Image flashImage;
	Image failImage;

	Image arrowImage;
	Image lifeIcon;
	Image backgroundImage;

	/**
	 * Counts paint calls on the timed screens; transitions set it back to 0 before the next screen
	 * tests its own exact values.
	 */
	int frameCounter;
	/**
	 * Course 1 to 4; the result screen adds one after a completed course, and a value above 4
	 * leads to the totals screen.
	 */
	int courseNumber;
	Level level;

	/**
	 * Score of the course being played, but also borrowed as a page index outside play: 0 or 1 for
	 * the briefing pages, 1 or 2 for the intro pages. The briefing sets it back to 0 when play
	 * starts.
	 */
	int levelScore;
	/**
	 * Score over the whole run, shown on the result, failed and totals screens and passed to
	 * menuScreen.setup.
	 */
	int totalScore;

	/**
	 * Each draw from this masks off the sign bit with 0x7fffffff, so the remainder taken after it
	 * is never negative.
	 */
	Random random = new Random();
	/**
	 * Per-target rows built by the current course. In course 1 a row is [0] countdown, [1] image
	 * index, [3] slot; in courses 2 to 4 it is [0] alive flag or -1 for gone, [2] age, [3] x, [4]
	 * y, [5] image index.
	 */
	int[][] actorStates;
	/**
	 * Target images of the current course. Indexes 0 to 4 come from the shared /r/pe set and give
	 * 100 when hit; higher indexes come from the course folder and cost 75, as do all images in
	 * actorImagesC.
	 */
	Image[] actorImagesA;
	Image[] actorImagesB;
	Image[] actorImagesC;
	/**
	 * Eight walker frames drawn in the HUD, picked by cursorX / 16.
	 */
	Image[] walkerImages;
	Image cursorImage;
	Image loveImage;

	/**
	 * Top-left corner of the aiming cursor, kept by updateCursor within x -5 to 110 and y 0 to
	 * 105.
	 */
	int cursorX;
	int cursorY;

	/**
	 * Run totals read by the totals screen (state 11), which shows each divided by 4; a key on
	 * that screen and the pause menu's Main Menu row set them back to 0.
	 */
	int levelScoreTotal;
	int accuracyTotal;
	int bonusTotal;

	/**
	 * While true, paint shows the PAUSE overlay and skips both drawing and updating the level, and
	 * run stops counting timeLeft down.
	 */
	boolean paused;

	/**
	 * Set by pressing fire on the briefing; paint then runs the loading bar and clears it when
	 * play starts.
	 */
	boolean exiting;

	/**
	 * True from a fire press until any key is released. The hit tests read it every frame, so a
	 * held fire key can score on any target the cursor touches while it stays down, not only on
	 * the press frame.
	 */
	boolean fireHeld;

	/**
	 * Seconds left, counted down by run and printed by drawHud; startLevel sets 80, 80, 120 or 180
	 * for courses 1 to 4.
	 */
	int timeLeft;
	/**
	 * State of the one hit effect drawn by drawEffect: frame 0 to 2 and the anchor point passed to
	 * triggerEffect.
	 */
	int effectFrame;
	int effectY;
	int effectX;
	/**
	 * Flag and start time of the current one-second window in run; clearing the flag makes the
	 * next loop pass open a new window.
	 */
	boolean secondStarted;
	long secondStart;
	/**
	 * Shots left, 0 to 6. Firing takes one while lives >= 0 and not reloading, so the seventh
	 * press from full gives -1; the hit tests need lives >= 0, so the sixth press (leaving 0) can
	 * still score and the seventh cannot.
	 */
	int lives;
	/**
	 * Thread running run(), stored by startThread.
	 */
	Thread thread;
	/**
	 * Screen size; many coordinates below, such as the HUD bar at y 116 to 127, are fixed numbers
	 * that assume these values.
	 */
	int screenHeight = 128;
	int screenWidth = 128;
	// direction of the held key: 8 left, 16 right, 64 down, 128 up
	int heldDirection;
	/**
	 * 0 none, 1 the love image rising, -1 splashImage; triggerEffect starts a new one only while
	 * this is 0.
	 */
	int effectType;
	/**
	 * Set by key 0 when lives < 6; drawHud then adds one shot per frame and clears it at 6.
	 */
	boolean reloading;
	/**
	 * 1 for a completed course, -1 for a failed one; the result screen and its key handler branch
	 * on it.
	 */
	int courseResult;
	/**
	 * Per-course counters zeroed by startLevel; hits grows only on 100-point hits, shotsFired on
	 * every fire press, even with no shots left.
	 */
	int hits;
	int shotsFired;
	/**
	 * Shown on the result screen (state 5) next to levelScore and totalScore.
	 */
	int accuracy;
	int bonus;

	/**
	 * Frame timing in run: when the frame started and how long the repaint request took.
	 */
	long frameStart;
	long frameElapsed;

	/**
	 * Builds the text box, score screen and main menu, loads fonts and menu images, and starts on
	 * the logo (state 9). Nothing animates until startThread starts the repaint loop.
	 */
	public KissGameCanvas(GameMIDlet midlet) {
		this.midlet = midlet;
		dialogBox = new TextBox(this.screenWidth, this.screenHeight);
		scoreScreen = new ScoreScreen(midlet);
		this.frameCounter = 0;
		this.courseNumber = 1;
		// Main menu with its own sub-state: paint state 1 calls draw and keyPressed state 1 calls
		// onKey.
		menu = new Menu() {
			// Selected row, sub-state and row count; the up and down keys wrap the selection on
			// count.
			int selected;
			int state;
			int count;
			Image backImage;
			// Labels of the list sub-states; the text sub-states leave it as it was, so count
			// keeps the last list's length.
			String[] items;

			{
				// Button image for unselected rows, loaded before setState(0) fills the first
				// list.
				backImage = loadImage("/r/b0.png");
				setState(0);
			}

			// Moves to a sub-state: list states replace items, text states call dialogBox.setText,
			// and every call sets count to items.length and selected to 0. Example: setState(99)
			// gives four rows, so up from row 0 lands on row 3.
			final void setState(int newState) {
				this.state = newState;
				switch (this.state) {
					case 0:
						items = new String[] { "Start Game", "Instructions", "Top Score", "Global Scorecard",
								"About Lantern Arcade", "Exit" };
						break;
					case 1:
						dialogBox.setText("Use Key 2 / 4 / 6 / 8  to navigate.Press 5 to kiss. Press 0 to reload. So pop a breath mint & let's get kissing! ",
								20);
						break;
					case 4:
						dialogBox.setText("Retrieval of Global Scorecard depends on carrier network and handset compatibility",
								20);
						break;
					case 5:
						dialogBox.setText("Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @www.lanternarcade.example. What r u waiting for? Get Hooked!",
								20);
						break;
					case 6:
						dialogBox.setText("Congratulation!All Mission Completed!Thanks For Playing", 20);
						break;
					case 10:
						items = new String[] { "Main Menu", "Story Mode", "Action Mode" };
						break;
					case 20:
						items = new String[] { "Main Menu", "Level 1", "Level 2", "Level 3", "Level 4" };
						break;
					case 30:
						// Sub-state 30 is the two-page intro; levelScore serves as the page number
						// and starts at 1.
						levelScore = 1;
						break;
					case 99:
						items = new String[] { "Continue", "New Game", "Main Menu", "Exit" };
						break;
				}
				// items must be non-null here, so the first call on a new menu has to be a list
				// sub-state, as the initializer's setState(0) is.
				count = items.length;
				selected = 0;
			}

			// Clears to black, lays the background, then draws the part for the sub-state; list
			// states draw rows, text states draw the dialog, 2 the top-five table and 4 the
			// scorecard notice.
			final void draw(Graphics graphic) {
				graphic.setColor(0, 0, 0);
				graphic.fillRect(0, 0, screenWidth, screenHeight);
				drawBackground(graphic);
				switch (state) {
					case 0:
					case 10:
					case 20:
					case 99:
						drawItems(graphic, items);
						break;
					case 1:
					case 5:
					case 6:
					case 30:
						drawInfo(graphic);
						break;
					case 2:
						TextBox.drawText(graphic, "Top Score", screenWidth / 2, 10, fontBlack);

						TextBox.drawText(graphic, "Top 5", 20, 25, fontBlack);
						TextBox.drawText(graphic, "Name", 60, 25, fontBlack);
						TextBox.drawText(graphic, "Score", 100, 25, fontBlack);

						// Rows are 17 px apart: row k has its rule at y 35 + 17k and its text at
						// 40 + 17k, so row 4 is ruled at 103 and written at 108. midlet.topNames
						// and topScores need at least five entries.
						for (int k = 0; k < 5; k++)
							graphic.fillRect(10, 35 + 17 * k, 108, 1);

						for (int k = 0; k < 5; k++)
							TextBox.drawText(graphic, (k + 1) + "", 20, 30 + 17 * k + 10, fontBlack);

						for (int k = 0; k < 5; k++)
							TextBox.drawText(graphic, midlet.topNames[k] + "", 60, 30 + 17 * k + 10, fontBlack);

						for (int k = 0; k < 5; k++)
							TextBox.drawText(graphic, midlet.topScores[k] + "", 100, 30 + 17 * k + 10, fontBlack);
						break;
					case 4:
						dialogBox.draw(graphic, 15, 13, fontBlack);

						TextBox.drawText(graphic, "Back(#)", screenWidth - 20, screenHeight - 20, fontBlack);
						TextBox.drawText(graphic, "Continue(*)", 30, screenHeight - 20, fontBlack);
						break;
				}
			}

			// Draws one 20 px button per item from y 10; the selected row uses arrowImage plus
			// lifeIcon as a marker, the others backImage.
			private void drawItems(Graphics g, String items[]) {
				for (int i = 0; i < items.length; i++) {
					if (i == selected) {
						g.drawImage(arrowImage, screenWidth / 2, 10 + i * 20, Graphics.TOP | Graphics.HCENTER);
						TextBox.drawText(g, items[i], screenWidth / 2, 13 + i * 20, fontWhite);
						// The marker sits left of centre by the label length plus 25: for Exit at
						// row 5 that is x 64 - 4 - 25 = 35, y 112.
						g.drawImage(lifeIcon, screenWidth / 2 - items[i].length() - 25, 12 + i * 20, Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawImage(backImage, screenWidth / 2, 10 + i * 20, Graphics.TOP | Graphics.HCENTER);
						TextBox.drawText(g, items[i], screenWidth / 2, 13 + i * 20, fontWhite);
					}
				}
			}

			// Text sub-states only. On the intro it sets the dialog text for the current page on
			// every frame before drawing and adds a one-glyph page marker at the foot.
			private void drawInfo(Graphics graphics) {
				switch (state) {
					case 30:
						switch (levelScore) {
							case 1:
								dialogBox.setText("Welcome to the Casanova Academy of Kissing? Where some of the best kissers of the world have graduated from. Now it's your turn! No more turning the other cheek when ", 20);
								TextBox.drawText(graphics, "}", screenWidth / 2, screenHeight - 15, fontBlack);
								break;

							case 2:
								dialogBox.setText("it's to a kiss. Put on your best pout.  Get out there & earn your degree as the best pecker in the world! So pop a breath mint & let's get kissing!", 20);
								TextBox.drawText(graphics, "{", screenWidth / 2, screenHeight - 15, fontBlack);
								break;
						}
						break;
				}
				// The about text (sub-state 5) starts at x 6, all others at x 8.
				switch (state) {
					case 5:
						dialogBox.draw(graphics, 6, 11, fontBlack);
						break;
					default:
						dialogBox.draw(graphics, 8, 11, fontBlack);
						break;
				}
			}

			// Sub-states 1, 2 and 5 go back to the list on fire; they assign state directly, so
			// items still holds the main list left by setState(0). Sub-state 4 returns or hands
			// the display to scoreScreen after refresh(). Sub-state 6 reacts to any key by moving
			// the canvas to the submit prompt and resetting the course to 1. All others navigate.
			final void onKey(int key) {

				switch (state) {
					case 1:
					case 2:
					case 5:
						switch (key) {
							case -5:
							case KEY_NUM5:
								state = 0;
								break;
						}
						break;
					case 4:
						switch (key) {
							case -7:
							case KEY_POUND:
								state = 0;
								break;
							case -6:
							case KEY_STAR:
								scoreScreen.refresh();
								midlet.display.setCurrent(scoreScreen);
								break;
						}
						break;
					case 6:
						dialogBox.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
						KissGameCanvas.this.state = 6;
						courseNumber = 1;
						break;
					default:
						onNavigationKey(key);
						break;
				}
			}

			// Fire acts on the selected row by sub-state; down and up move the selection with
			// wrap-around, except on the intro, where they turn the page.
			private void onNavigationKey(int key) {
				switch (key) {
					case -5:
					case KEY_NUM5:
						switch (state) {
							case 0:
								// Main list rows in order: intro, instructions, top score,
								// scorecard notice, about text, exit.
								switch (selected) {
									case 0:
										setState(30);
										break;
									case 1:
										setState(1);
										break;
									case 2:
										setState(2);
										break;
									case 3:
										setState(4);
										break;
									case 4:
										setState(5);
										break;
									case 5:
										midlet.exitGame();
										break;
								}
								break;

							// Story Mode opens the intro, Action Mode the level list.
							case 10:
								switch (selected) {
									case 0:
										setState(0);
										break;

									case 1:
										setState(30);
										break;

									case 2:
										setState(20);
										break;
								}
								break;
							case 20:
								switch (selected) {
									case 0:
										setState(0);
										break;
									default:
										// The row index doubles as the course number because row 0
										// is Main Menu: row 3 briefs course 3.
										courseNumber = selected;
										levelScore = 0;
										KissGameCanvas.this.state = 4;
										break;
								}
								break;
							case 30:
								// Leaving the intro opens the briefing on page 0.
								KissGameCanvas.this.state = 4;
								levelScore = 0;
								break;
							case 99:
								switch (selected) {
									case 0:
										// Continue: back to play, undoing the pause that opening
										// this menu set.
										KissGameCanvas.this.state = 3;
										paused = !paused;
										break;
									case 1:
										// New Game: brief the current course again; the briefing's
										// loading steps rebuild the level, and startLevel clears
										// paused.
										KissGameCanvas.this.state = 4;
										levelScore = 0;
										break;
									case 2:
										// Main Menu: clears the run score and totals, drops the
										// level with resetLevel and shows the main list. menu is
										// this same object here, so menu.setState(0) changes this
										// menu.
										courseNumber = 1;
										totalScore = levelScore = 0;
										levelScoreTotal = accuracyTotal = bonusTotal = 0;
										resetLevel();
										menu.setState(0);
										KissGameCanvas.this.state = 1;
										break;
									case 3:
										midlet.exitGame();
										break;
								}
								break;
						}
						break;
					case -2:
					case KEY_NUM8:
						switch (state) {
							case 30:
								levelScore = 2;
								break;
							default:
								// Wrap down: with 6 rows, (5 + 1) % 6 = 0.
								selected = (selected + 1) % count;
						}
						break;
					case -1:
					case KEY_NUM2:
						switch (state) {
							case 30:
								levelScore = 1;
								break;
							default:
								// Wrap up: from row 0, -1 + count gives the last row.
								selected -= 1;
								if (selected < 0)
									selected += count;
						}
						break;
				}
			}

		};
		// Start on the logo; paint state 9 leads on to the splash and then the menu.
		this.state = 9;
		// Splash image; paint drops it after the splash, and startLevel(1) loads the image that
		// the -1 effect draws into the same field.
		splashImage = loadImage("/r/in/i.png");
		fontBlack = loadImage("/r/t/bNT.png");
		fontWhite = loadImage("/r/t/wNT.png");
		loadImage("/r/m_t.png");
		backgroundImage = loadImage("/r/mbg.png");
		logoImage = loadImage("/r/l_s40.png");
		arrowImage = loadImage("/r/b1.png");
		lifeIcon = loadImage("/r/pl/l.png");
		// Loads cursor, effect and walker images and centres the cursor at 64, 64.
		loadImages();
	}

	/**
	 * Starts the frame loop unless called from the loop's own thread; each call from another
	 * thread makes and starts a new Thread and stores it in the field.
	 */
	final void startThread() {
		if (Thread.currentThread() != this.thread) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	/**
	 * Walker frames are /r/man/m0.png to m7.png. Runs from the constructor and again at frame 105
	 * of the logo, reloading the images and recentring the cursor.
	 */
	private void loadImages() {
		this.cursorImage = loadImage("/r/cursor.png");
		this.loveImage = loadImage("/r/love.png");
		walkerImages = new Image[8];
		for (int i = 0; i < walkerImages.length; i++)
			this.walkerImages[i] = loadImage("/r/man/m" + i + ".png");
		this.cursorX = this.screenWidth / 2;
		this.cursorY = this.screenHeight / 2;
	}

	/**
	 * One game frame per call, triggered about every 60 ms by run. Many cases change state or
	 * frameCounter, so paint also drives the screen flow, not only the drawing.
	 */
	public final void paint(Graphics graphics) {
		switch (state) {
			case 9:
				// logo with loading bar
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				// Fill width is frameCounter - 5, up to 100 px. The counter takes an extra step
				// for values 11 to 14 and 60 to 90; between 15 and 59 the extra step and the step
				// back cancel. Past 91 it moves by one, so it lands exactly on 105 and 140.
				frameCounter++;
				if (frameCounter < 105) {
					graphics.setColor(0, 0, 0);
					graphics.fillRect((screenWidth - 100) / 2, screenHeight - 15, 100, 5);
				}
				if (frameCounter <= 105 && frameCounter >= 5) {
					if (frameCounter > 10 && frameCounter <= 90)
						frameCounter++;
					if (frameCounter > 15 && frameCounter <= 60)
						frameCounter--;
					graphics.setColor(0xFF0000);
					graphics.fillRect((screenWidth - 100) / 2, screenHeight - 15, frameCounter - 5, 5);
				}
				// Exact values: at 105 the logo is replaced by a second image and the game images
				// reload; at 140 the splash starts.
				switch (frameCounter) {
					case 105:
						logoImage = null;
						logoImage = loadImage("/r/g2w.png");
						loadImages();
						break;
					case 140:
						state = 0;
						frameCounter = 0;
						logoImage = null;
						break;
				}
				break;
			case 0:
				// Shows the splash for 20 frames, then opens the menu and releases the image.
				graphics.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				frameCounter++;
				if (frameCounter >= 20) {
					state = 1;
					this.splashImage = null;
					this.frameCounter = 0;
				}
				break;
			case 1:
				this.menu.draw(graphics);
				break;

			case 10:
				countryMenu.draw(graphics);
				break;

			case 2:

				break;

			case 11:
				// Totals after course 4. Each run total is divided by 4 as an average over the
				// four courses; totals under 4 print as they are, since x % 4 = x there. Example:
				// levelScoreTotal 6000 prints 1500.
				graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				TextBox.drawText(graphics, "Casanvoa Academy ", screenWidth / 2, 15, fontBlack);
				TextBox.drawText(graphics, "of Kissing ", screenWidth / 2, 24, fontBlack);

				TextBox.drawText(graphics, "Accacury:", screenWidth / 2 - 20, 40, fontBlack);
				TextBox.drawText(graphics, accuracyTotal / 4 + "%", screenWidth / 2 + 30, 40, fontBlack);

				TextBox.drawText(graphics, "Level Score:", screenWidth / 2 - 24, 60, fontBlack);
				if (levelScoreTotal < 4)
					TextBox.drawText(graphics, levelScoreTotal % 4 + "", screenWidth / 2 + 30, 60, fontBlack);
				else
					TextBox.drawText(graphics, levelScoreTotal / 4 + "", screenWidth / 2 + 30, 60, fontBlack);

				TextBox.drawText(graphics, "Bonus:", screenWidth / 2 - 20, 80, fontBlack);
				if (bonusTotal < 4)
					TextBox.drawText(graphics, bonusTotal % 4 + "", screenWidth / 2 + 30, 80, fontBlack);
				else
					TextBox.drawText(graphics, bonusTotal / 4 + "", screenWidth / 2 + 30, 80, fontBlack);

				TextBox.drawText(graphics, "Total:", screenWidth / 2 - 18, 100, fontBlack);
				TextBox.drawText(graphics, totalScore + "", screenWidth / 2 + 30, 100, fontBlack);

				break;

			case 100:
				// Shows flashImage for 20 frames, then the result screen with frameCounter back at
				// 0.
				graphics.drawImage(this.flashImage, screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
				frameCounter++;
				if (frameCounter >= 20) {
					state = 5;
					frameCounter = 0;
					this.flashImage = null;
				}
				break;
			case 3:
				// level.update runs only here, after the draw, so while paused the course neither
				// moves nor ages its targets.
				if (!paused) {
					level.draw(graphics);
					level.update();
				} else { //PAUSED
					graphics.drawImage(arrowImage, screenWidth / 2, screenHeight / 2 - 21, Graphics.TOP | Graphics.HCENTER);
					graphics.setColor(0xFFFFFF);
					TextBox.drawText(graphics, "PAUSE", screenWidth / 2, screenHeight / 2 - 18, fontBlack);
				}
				break;

			case 101:
				// The same 20-frame wait as state 100, drawing nothing.
				frameCounter++;
				if (frameCounter >= 20) {
					state = 5;
					frameCounter = 0;
					this.flashImage = null;
				}
				break;
			case 4:
				drawBackground(graphics);
				// Briefing: 2 and 8 flip pages and fire sets exiting. The counter then rises 5 per
				// frame, so the steps come 4, 8 and 12 frames after the press: resetLevel at 20,
				// startLevel at 40, play at 60.
				drawBriefing(graphics);
				if (exiting) {
					frameCounter += 5;
					switch (frameCounter) {
						case 20:
							resetLevel();
							break;
						case 40:
							startLevel(courseNumber);
							break;
						case 60:
							state = 3;
							frameCounter = 0;
							exiting = false;
							// The menu is freed during play; the handlers that need one later
							// build a new one when menu is null. levelScore turns from page index
							// into a score of 0.
							menu = null;
							levelScore = 0;
							System.gc();
							break;
					}
					// Bar width is 2 px per counter unit: 40 at resetLevel, 120 when play starts.
					graphics.setColor(0x000000);
					// The progress bar is drawn at y 122, below the target box at the foot of the screen.
					graphics.fillRect(20, 122, frameCounter * 2, 5);
				}
				break;
			case 5:
				// Result screen. The counter rises by one per frame and from 25 is set back to 24,
				// so it settles on 24, the value the fire handler waits for.
				frameCounter++;
				drawBackground(graphics);
				switch (courseResult) {
					case 1:
						TextBox.drawText(graphics, "COURSE COMPLETED", screenWidth / 2, 12, fontBlack);
						break;
				}
				TextBox.drawText(graphics, "ACCURACY", screenWidth / 2 - 20, 30, fontBlack);
				TextBox.drawText(graphics, accuracy + "%", screenWidth / 2 + 36, 30, fontBlack);
				TextBox.drawText(graphics, "Level Score:", screenWidth / 2 - 15, 46, fontBlack);
				graphics.fillRect(screenWidth / 2 + 20, 45, 40, 10);
				TextBox.drawText(graphics, levelScore + "", screenWidth / 2 + 36, 46, fontWhite);
				TextBox.drawText(graphics, "Bonus:", screenWidth / 2 - 32, 63, fontBlack);
				graphics.fillRect(screenWidth / 2 + 20, 62, 40, 10);
				TextBox.drawText(graphics, bonus + "", screenWidth / 2 + 36, 63, fontWhite);
				TextBox.drawText(graphics, "Total Score:", screenWidth / 2 - 15, 79, fontBlack);
				graphics.fillRect(screenWidth / 2 + 20, 79, 40, 10);
				TextBox.drawText(graphics, totalScore + "", screenWidth / 2 + 36, 80, fontWhite);
				switch (frameCounter) {
					case 15:
						switch (courseResult) {
							case -1:
								// On failure a garbage collection runs once, at frame 15.
								System.gc();
								break;
						}
						break;
				}
				if (frameCounter >= 20) {
					switch (frameCounter) {
						case 25:
							frameCounter -= 1;
							break;
					}
					return;
				}
				break;
			case 6:
				// Submit prompt; its keys are read in keyPressed state 6.
				drawConfirm(graphics);
				break;
			case 7:
				// Failed screen: the counter climbs to 6 and is put back to 5 each frame, so it
				// rests at 5, the value keyPressed state 7 waits for.
				this.frameCounter++;
				graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				TextBox.drawText(graphics, "TSK TSK...", screenWidth / 2 - 25, 20, fontBlack);
				TextBox.drawText(graphics, "YOU FAILED!!", screenWidth / 2 - 20, 35, fontBlack);
				TextBox.drawText(graphics, "Looks Like you need", screenWidth / 2 - 5, 45, fontBlack);
				TextBox.drawText(graphics, " more practice to pass", screenWidth / 2, 55, fontBlack);
				TextBox.drawText(graphics, " with flying colours!!", screenWidth / 2 - 6, 65, fontBlack);
				TextBox.drawText(graphics, "Your Score", screenWidth / 2 - 25, 90, fontBlack);
				graphics.setColor(0x000000);
				// Black box behind the white score digits.
				graphics.fillRect(68, 88, 45, 15);
				TextBox.drawText(graphics, this.totalScore + "", screenWidth / 2 + 22, 90, fontWhite);
				switch (this.frameCounter) {
					case 2:
						break;
					case 6:
						this.frameCounter -= 1;
						break;
				}
				break;
			case 102:
				graphics.drawImage(this.failImage, screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
				break;
		}

	}

	/**
	 * Prompt screen: background, the dialog text set before entry, and the key hints. # shows
	 * menuScreen set up with false, * sets it up with true and opens the country picker first.
	 */
	private void drawConfirm(Graphics graphics) {
		drawBackground(graphics);
		dialogBox.draw(graphics, 10, 13, this.fontBlack);
		TextBox.drawText(graphics, "No(#)", this.screenWidth - 25, this.screenHeight - 15,
				this.fontBlack);
		TextBox.drawText(graphics, "Yes(*)", 25, this.screenHeight - 15,
				this.fontBlack);
	}

	/**
	 * Only courses 1 to 4 have briefing text; any other courseNumber shows just the background.
	 */
	private void drawBriefing(Graphics graphics) {
		switch (courseNumber) {
			case 1:
			case 2:
			case 3:
			case 4:
				drawCourseInfo(graphics);
				break;
		}
	}

	/**
	 * Two pages per course picked by levelScore: 0 the objective, 1 the figures that cost points.
	 * Each course ends with the target box at y 105 to 120: white label cell from x 15, black
	 * value cell from x 57 with white text.
	 */
	private void drawCourseInfo(Graphics g) {
		switch (courseNumber) {
			case 1:
				TextBox.drawText(g, "  COURSE 1          ", 60, 10, this.fontBlack);
				switch (levelScore) {
					case 0:
						TextBox.drawText(g, "  THE CAFE           ", 60, 25, this.fontBlack);
						TextBox.drawText(g, "Your Objective:      ", 65, 40, this.fontBlack);
						TextBox.drawText(g, "Kiss the hot girls and", 70, 55, this.fontBlack);
						TextBox.drawText(g, "to pass score points ", 70, 65, this.fontBlack);
						TextBox.drawText(g, "with flying colours. ", 65, 75, this.fontBlack);
						// Page glyph at the lower right; keys 8 and 2 on the briefing switch
						// pages.
						TextBox.drawText(g, "}", this.screenWidth - 20, 94, this.fontBlack);
						break;
					case 1:
						TextBox.drawText(g, "Negative Marks for Kissing... ", 87, 25, this.fontBlack);
						TextBox.drawText(g, "-Ugly waiters       ", 65, 43, this.fontBlack);
						TextBox.drawText(g, "-The fat pimply geek", 67, 55, this.fontBlack);
						TextBox.drawText(g, "-Large & hungry love", 70, 67, this.fontBlack);
						TextBox.drawText(g, " struck aunty.      ", 70, 79, this.fontBlack);
						TextBox.drawText(g, "{", this.screenWidth - 20, 94, this.fontBlack);
						break;
				}

				g.setColor(0xFFFFFF);
				g.fillRect(15, 105, 42, 15);
				TextBox.drawText(g, "Target  ", 42, 108, this.fontBlack);

				g.setColor(0x000000);
				g.fillRect(57, 105, 60, 15);
				TextBox.drawText(g, "1500 points", 87, 108, this.fontWhite);
				break;
			case 2:
				TextBox.drawText(g, "  COURSE 2          ", 60, 10, this.fontBlack);
				switch (levelScore) {
					case 0:
						TextBox.drawText(g, "  DISCO DUDE         ", 60, 25, this.fontBlack);
						TextBox.drawText(g, "Your Objective:      ", 65, 40, this.fontBlack);
						TextBox.drawText(g, "Kiss the hot girls and", 70, 55, this.fontBlack);
						TextBox.drawText(g, "to pass score points ", 70, 65, this.fontBlack);
						TextBox.drawText(g, "with flying colours. ", 65, 75, this.fontBlack);
						TextBox.drawText(g, "}", this.screenWidth - 20, 94, this.fontBlack);
						break;
					case 1:
						TextBox.drawText(g, "Negative Marks for Kissing... ", 87, 25, this.fontBlack);
						TextBox.drawText(g, "-Ugly waiters        ", 65, 43, this.fontBlack);
						TextBox.drawText(g, "-Bouncers            ", 67, 55, this.fontBlack);
						TextBox.drawText(g, "-Hippie Male Dancers ", 70, 67, this.fontBlack);
						TextBox.drawText(g, " that look like women.", 70, 79, this.fontBlack);
						TextBox.drawText(g, "{", this.screenWidth - 20, 94, this.fontBlack);
						break;

				}

				g.setColor(0xFFFFFF);
				g.fillRect(15, 105, 42, 15);
				TextBox.drawText(g, "Target  ", 42, 108, this.fontBlack);

				g.setColor(0x000000);
				g.fillRect(57, 105, 60, 15);
				TextBox.drawText(g, "2000 points", 87, 108, this.fontWhite);
				break;
			case 3:
				TextBox.drawText(g, "  COURSE 3          ", 60, 10, this.fontBlack);
				switch (levelScore) {
					case 0:
						TextBox.drawText(g, "  MOVIE JUNKIE       ", 60, 25, this.fontBlack);
						TextBox.drawText(g, "Your Objective:      ", 65, 40, this.fontBlack);
						TextBox.drawText(g, "Kiss the hot girls and", 70, 55, this.fontBlack);
						TextBox.drawText(g, "to pass score points ", 70, 65, this.fontBlack);
						TextBox.drawText(g, "with flying colours. ", 65, 75, this.fontBlack);
						TextBox.drawText(g, "}", this.screenWidth - 20, 94, this.fontBlack);
						break;
					case 1:
						TextBox.drawText(g, "Negative Marks for Kissing... ", 87, 25, this.fontBlack);
						TextBox.drawText(g, "-The usher ugly girls", 65, 43, this.fontBlack);
						TextBox.drawText(g, "-The envious old man ", 67, 55, this.fontBlack);
						TextBox.drawText(g, "-The fat lady who can't", 70, 67, this.fontBlack);
						TextBox.drawText(g, " resist your charm.  ", 70, 79, this.fontBlack);
						TextBox.drawText(g, "{", this.screenWidth - 20, 94, this.fontBlack);
						break;
				}

				g.setColor(0xFFFFFF);
				g.fillRect(15, 105, 42, 15);
				TextBox.drawText(g, "Target  ", 42, 108, this.fontBlack);

				g.setColor(0x000000);
				g.fillRect(57, 105, 60, 15);
				TextBox.drawText(g, "3000 points", 87, 108, this.fontWhite);
				break;
			case 4:
				TextBox.drawText(g, "  COURSE 4          ", 60, 10, this.fontBlack);
				switch (levelScore) {
					case 0:
						TextBox.drawText(g, "THE CASANOVA ACADEMY", 60, 20, this.fontBlack);
						TextBox.drawText(g, " FINALS             ", 60, 30, this.fontBlack);
						TextBox.drawText(g, "Your Objective:      ", 58, 44, this.fontBlack);
						TextBox.drawText(g, "Kiss the hot girls    ", 62, 55,
								this.fontBlack);
						TextBox.drawText(g, " and score points To  ", 62, 67, this.fontBlack);
						TextBox.drawText(g, " graduate.with flying ", 59, 79, this.fontBlack);
						TextBox.drawText(g, " colours.             ", 57, 91, this.fontBlack);
						TextBox.drawText(g, "}", this.screenWidth - 20, 94, this.fontBlack);
						break;
					case 1:
						TextBox.drawText(g, "Negative Marks for Kissing... ", 87, 25, this.fontBlack);
						TextBox.drawText(g, "-The sweeper         ", 58, 43, this.fontBlack);
						TextBox.drawText(g, "-The watchman,ugly girls", 67, 55, this.fontBlack);
						TextBox.drawText(g, "-The dean of the,    ", 58, 67, this.fontBlack);
						TextBox.drawText(g, " academy Dr. Mojo    ", 60, 79, this.fontBlack);
						TextBox.drawText(g, "{", this.screenWidth - 20, 94, this.fontBlack);
						break;
				}

				g.setColor(0xFFFFFF);
				g.fillRect(15, 105, 42, 15);
				TextBox.drawText(g, "Target  ", 42, 108, this.fontBlack);

				g.setColor(0x000000);
				g.fillRect(57, 105, 60, 15);
				TextBox.drawText(g, "4000 points", 87, 108, this.fontWhite);
				break;
		}
	}

	/**
	 * Routes each key by screen; the logo, splash and image screens (9, 0, 100 to 102) have no
	 * case and ignore keys, as do keys not listed in a case.
	 */
	public final void keyPressed(int key) {
		switch (this.state) {
			case 1:
				this.menu.onKey(key);
				break;
			case 3:
				switch (key) {
					// Right soft key toggles pause in place.
					case -7:
						paused = !paused;
						break;
					case -6:
						// Left soft key opens the pause menu. The menu was freed at play start, so
						// it is usually built anew here, starting on the pause list; paused is
						// toggled and the canvas shows the menu.
						if (menu == null) {
							// Behaves as the menu built in the constructor, but its initializer
							// opens the pause list (sub-state 99).
							menu = new Menu() {
								int selected;
								int state;
								int count;
								Image backImage;
								String[] items;

								{
									backImage = loadImage("/r/b0.png");
									// The first setState call fills items with the four pause
									// rows.
									setState(99);
								}

								// Sets the sub-state and its list or text, then resets count and
								// selected as in the constructor's menu.
								final void setState(int newState) {
									this.state = newState;
									switch (this.state) {
										case 0:
											items = new String[] { "Start Game", "Instructions", "Top Score",
													"Global Scorecard", "About Lantern Arcade", "Exit" };
											break;
										case 1:
											dialogBox.setText("Use Key 2 / 4 / 6 / 8  to navigate.Press 5 to kiss. Press 0 to reload. So pop a breath mint & let's get kissing! ",
													20);
											break;
										case 4:
											dialogBox.setText("Retrieval of Global Scorecard depends on carrier network and handset compatibility",
													20);
											break;
										case 5:
											dialogBox.setText("Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @www.lanternarcade.example. What r u waiting for? Get Hooked!",
													20);
											break;
										case 6:
											dialogBox.setText("Congratulation!All Mission Completed!Thanks For Playing", 20);
											break;
										case 10:
											items = new String[] { "Main Menu", "Story Mode", "Action Mode" };
											break;
										case 20:
											items = new String[] { "Main Menu", "Level 1", "Level 2", "Level 3", "Level 4" };
											break;
										case 30:
											levelScore = 1;
											break;
										case 99:
											items = new String[] { "Continue", "New Game", "Main Menu", "Exit" };
											break;
									}
									count = items.length;
									selected = 0;
								}

								final void draw(Graphics graphic) {
									graphic.setColor(0, 0, 0);
									graphic.fillRect(0, 0, screenWidth, screenHeight);
									drawBackground(graphic);
									switch (state) {
										case 0:
										case 10:
										case 20:
										case 99:
											drawItems(graphic, items);
											break;
										case 1:
										case 5:
										case 6:
										case 30:
											drawInfo(graphic);
											break;
										case 2:
											TextBox.drawText(graphic, "Top Score", screenWidth / 2, 10, fontBlack);

											TextBox.drawText(graphic, "Top 5", 20, 25, fontBlack);
											TextBox.drawText(graphic, "Name", 60, 25, fontBlack);
											TextBox.drawText(graphic, "Score", 100, 25, fontBlack);

											for (int k = 0; k < 5; k++)
												graphic.fillRect(10, 35 + 17 * k, 108, 1);

											for (int k = 0; k < 5; k++)
												TextBox.drawText(graphic, (k + 1) + "", 20, 30 + 17 * k + 10, fontBlack);

											for (int k = 0; k < 5; k++)
												TextBox.drawText(graphic, midlet.topNames[k] + "", 60, 30 + 17 * k + 10, fontBlack);

											for (int k = 0; k < 5; k++)
												TextBox.drawText(graphic, midlet.topScores[k] + "", 100, 30 + 17 * k + 10, fontBlack);
											break;
										case 4:
											dialogBox.draw(graphic, 15, 13, fontBlack);

											TextBox.drawText(graphic, "Back(#)", screenWidth - 20, screenHeight - 20, fontBlack);
											TextBox.drawText(graphic, "Continue(*)", 30, screenHeight - 20, fontBlack);
											break;
									}
								}

								// Rows 20 px apart from y 10; only the selected one gets the arrow
								// image and the marker.
								private void drawItems(Graphics g, String items[]) {
									for (int i = 0; i < items.length; i++) {
										if (i == selected) {
											g.drawImage(arrowImage, screenWidth / 2, 10 + i * 20, Graphics.TOP | Graphics.HCENTER);
											TextBox.drawText(g, items[i], screenWidth / 2, 13 + i * 20, fontWhite);
											g.drawImage(lifeIcon, screenWidth / 2 - items[i].length() - 25, 12 + i * 20, Graphics.TOP | Graphics.HCENTER);
										} else {
											g.drawImage(backImage, screenWidth / 2, 10 + i * 20, Graphics.TOP | Graphics.HCENTER);
											TextBox.drawText(g, items[i], screenWidth / 2, 13 + i * 20, fontWhite);
										}
									}
								}

								private void drawInfo(Graphics graphics) {
									switch (state) {
										case 30:
											switch (levelScore) {
												case 1:
													dialogBox.setText("Welcome to the Casanova Academy of Kissing? Where some of the best kissers of the world have graduated from. Now it's your turn! No more turning the other cheek when ", 20);
													TextBox.drawText(graphics, "}", screenWidth / 2, screenHeight - 15, fontBlack);
													break;

												case 2:
													dialogBox.setText("it's to a kiss. Put on your best pout.  Get out there & earn your degree as the best pecker in the world! So pop a breath mint & let's get kissing!", 20);
													TextBox.drawText(graphics, "{", screenWidth / 2, screenHeight - 15, fontBlack);
													break;
											}
											break;
									}
									switch (state) {
										case 5:
											dialogBox.draw(graphics, 6, 11, fontBlack);
											break;
										default:
											dialogBox.draw(graphics, 8, 11, fontBlack);
											break;
									}
								}

								// Same key handling as the constructor's menu; the pause list is
								// handled in onNavigationKey under sub-state 99.
								final void onKey(int key) {

									switch (state) {
										case 1:
										case 2:
										case 5:
											switch (key) {
												case -5:
												case KEY_NUM5:
													state = 0;
													break;
											}
											break;
										case 4:
											switch (key) {
												case -7:
												case KEY_POUND:
													state = 0;
													break;
												case -6:
												case KEY_STAR:
													scoreScreen.refresh();
													midlet.display.setCurrent(scoreScreen);
													break;
											}
											break;
										case 6:
											dialogBox.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
											KissGameCanvas.this.state = 6;
											courseNumber = 1;
											break;
										default:
											onNavigationKey(key);
											break;
									}
								}

								private void onNavigationKey(int key) {
									switch (key) {
										case -5:
										case KEY_NUM5:
											switch (state) {
												case 0:
													switch (selected) {
														case 0:
															setState(30);
															break;
														case 1:
															setState(1);
															break;
														case 2:
															setState(2);
															break;
														case 3:
															setState(4);
															break;
														case 4:
															setState(5);
															break;
														case 5:
															midlet.exitGame();
															break;
													}
													break;
												case 10:
													switch (selected) {
														case 0:
															setState(0);
															break;

														case 1:
															setState(30);
															break;

														case 2:
															setState(20);
															break;
													}
													break;
												case 20:
													switch (selected) {
														case 0:
															setState(0);
															break;
														default:
															courseNumber = selected;
															levelScore = 0;
															KissGameCanvas.this.state = 4;
															break;
													}
													break;
												case 30:
													KissGameCanvas.this.state = 4;
													levelScore = 0;
													break;
												case 99:
													// Pause rows: Continue, New Game, Main Menu, Exit.
													// Main Menu turns this object into the main list
													// through menu.setState(0), since menu points at it.
													switch (selected) {
														case 0:
															KissGameCanvas.this.state = 3;
															paused = !paused;
															break;
														case 1:
															KissGameCanvas.this.state = 4;
															levelScore = 0;
															break;
														case 2:
															courseNumber = 1;
															totalScore = levelScore = 0;
															levelScoreTotal = accuracyTotal = bonusTotal = 0;
															resetLevel();
															menu.setState(0);
															KissGameCanvas.this.state = 1;
															break;
														case 3:
															midlet.exitGame();
															break;
													}
													break;
											}
											break;
										case -2:
										case KEY_NUM8:
											switch (state) {
												case 30:
													levelScore = 2;
													break;
												default:
													selected = (selected + 1) % count;
											}
											break;
										case -1:
										case KEY_NUM2:
											switch (state) {
												case 30:
													levelScore = 1;
													break;
												default:
													// Wrap up: row 0 goes to the last row.
													selected -= 1;
													if (selected < 0)
														selected += count;
											}
											break;
									}
								}

							};
						} else {
							// An existing menu is just switched to the pause list.
							menu.setState(99);
						}
						// This toggle is undone by Continue; meanwhile run does not count time
						// down because it checks paused.
						paused = !paused;
						state = 1;
						break;
					case -5:
					case KEY_NUM5:
						// Fire lets this frame's hit tests score. The press is counted in
						// shotsFired even with no shots left, and no shot is used while reloading.
						this.fireHeld = true;
						this.shotsFired++;
						if (this.lives >= 0 && !reloading) {
							this.lives--;
						}
						break;
					case -4:
					case KEY_NUM6:
						// Direction codes stay in heldDirection until a key is released;
						// updateCursor moves 8 px per call in that direction.
						heldDirection = 16;
						break;
					case -3:
					case KEY_NUM4:
						heldDirection = 8;
						break;
					case -2:
					case KEY_NUM8:
						heldDirection = 64;
						break;
					case -1:
					case KEY_NUM2:
						heldDirection = 128;
						break;
					case KEY_NUM0:
						// Reload only when not full and not already reloading; drawHud does the
						// refill.
						if (this.lives < 6 && !reloading) {
							this.reloading = true;
						}
						break;

				}
				break;
			case 4:
				switch (key) {
					case -5:
					case KEY_NUM5:
						// Starts the loading sequence in paint state 4.
						exiting = true;
						break;
					case -2:
					case KEY_NUM8:
						// Page 1 of the briefing; key 2 returns to page 0.
						levelScore = 1;
						break;
					case -1:
					case KEY_NUM2:
						levelScore = 0;
						break;
				}
				break;

			case 5:
				switch (key) {
					case -5:
					case KEY_NUM5:
						switch (courseResult) {
							case -1:
								// Keys count only once the result screen has settled on frame 24.
								if (frameCounter == 24) {
									// Failure: back to course 1 and on to the failed screen; the
									// submit text is set now for the prompt that follows it.
									this.state = 7;
									courseNumber = 1;
									frameCounter = 0;
									dialogBox.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
								}
								break;
							case 1:
								switch (frameCounter) {
									case 24:
										// Success: next course, or after course 4 the totals
										// screen. The menu is built if needed because state 11
										// calls menu.setState(6) on the next key.
										courseNumber++;
										if (courseNumber <= 4) {
											this.levelScore = 0;
											this.state = 4;
										} else {
											if (menu == null) {
												// Main menu as built in the constructor, needed
												// again because play freed it.
												menu = new Menu() {
													int selected;
													int state;
													int count;
													Image backImage;
													String[] items;

													{
														backImage = loadImage("/r/b0.png");
														setState(0);
													}

													// count and selected reset on each call; setState(6)
													// from the totals screen keeps the main list in
													// items.
													final void setState(int newState) {
														this.state = newState;
														switch (this.state) {
															case 0:
																items = new String[] { "Start Game", "Instructions",
																		"Top Score", "Global Scorecard",
																		"About Lantern Arcade", "Exit" };
																break;
															case 1:
																dialogBox.setText("Use Key 2 / 4 / 6 / 8  to navigate.Press 5 to kiss. Press 0 to reload. So pop a breath mint & let's get kissing! ",
																		20);
																break;
															case 4:
																dialogBox.setText("Retrieval of Global Scorecard depends on carrier network and handset compatibility",
																		20);
																break;
															case 5:
																dialogBox.setText("Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @www.lanternarcade.example. What r u waiting for? Get Hooked!",
																		20);
																break;
															case 6:
																dialogBox.setText("Congratulation!All Mission Completed!Thanks For Playing",
																		20);
																break;
															case 10:
																items = new String[] { "Main Menu", "Story Mode",
																		"Action Mode" };
																break;
															case 20:
																items = new String[] { "Main Menu", "Level 1",
																		"Level 2", "Level 3", "Level 4" };
																break;
															case 30:
																levelScore = 1;
																break;
															case 99:
																items = new String[] { "Continue", "New Game",
																		"Main Menu", "Exit" };
																break;
														}
														count = items.length;
														selected = 0;
													}

													final void draw(Graphics graphic) {
														graphic.setColor(0, 0, 0);
														graphic.fillRect(0, 0, screenWidth, screenHeight);
														drawBackground(graphic);
														switch (state) {
															case 0:
															case 10:
															case 20:
															case 99:
																drawItems(graphic, items);
																break;
															case 1:
															case 5:
															case 6:
															case 30:
																drawInfo(graphic);
																break;
															case 2:
																TextBox.drawText(graphic, "Top Score", screenWidth / 2,
																		10, fontBlack);

																TextBox.drawText(graphic, "Top 5", 20, 25, fontBlack);
																TextBox.drawText(graphic, "Name", 60, 25, fontBlack);
																TextBox.drawText(graphic, "Score", 100, 25, fontBlack);

																for (int k = 0; k < 5; k++)
																	graphic.fillRect(10, 35 + 17 * k, 108, 1);

																for (int k = 0; k < 5; k++)
																	TextBox.drawText(graphic, (k + 1) + "", 20,
																			30 + 17 * k + 10, fontBlack);

																for (int k = 0; k < 5; k++)
																	TextBox.drawText(graphic, midlet.topNames[k] + "", 60,
																			30 + 17 * k + 10, fontBlack);

																for (int k = 0; k < 5; k++)
																	TextBox.drawText(graphic, midlet.topScores[k] + "", 100,
																			30 + 17 * k + 10, fontBlack);
																break;
															case 4:
																dialogBox.draw(graphic, 15, 13, fontBlack);

																TextBox.drawText(graphic, "Back(#)", screenWidth - 20,
																		screenHeight - 20, fontBlack);
																TextBox.drawText(graphic, "Continue(*)", 30,
																		screenHeight - 20, fontBlack);
																break;
														}
													}

													private void drawItems(Graphics g, String items[]) {
														for (int i = 0; i < items.length; i++) {
															if (i == selected) {
																g.drawImage(arrowImage, screenWidth / 2, 10 + i * 20,
																		Graphics.TOP | Graphics.HCENTER);
																TextBox.drawText(g, items[i], screenWidth / 2,
																		13 + i * 20, fontWhite);
																g.drawImage(lifeIcon, screenWidth / 2
																		- items[i].length() - 25, 12 + i * 20, Graphics.TOP | Graphics.HCENTER);
															} else {
																g.drawImage(backImage, screenWidth / 2, 10 + i * 20,
																		Graphics.TOP | Graphics.HCENTER);
																TextBox.drawText(g, items[i], screenWidth / 2,
																		13 + i * 20, fontWhite);
															}
														}
													}

													private void drawInfo(Graphics graphics) {
														switch (state) {
															case 30:
																switch (levelScore) {
																	case 1:
																		dialogBox.setText("Welcome to the Casanova Academy of Kissing? Where some of the best kissers of the world have graduated from. Now it's your turn! No more turning the other cheek when ", 20);
																		TextBox.drawText(graphics, "}", screenWidth / 2,
																				screenHeight - 15, fontBlack);
																		break;

																	case 2:
																		dialogBox.setText("it's to a kiss. Put on your best pout.  Get out there & earn your degree as the best pecker in the world! So pop a breath mint & let's get kissing!", 20);
																		TextBox.drawText(graphics, "{", screenWidth / 2,
																				screenHeight - 15, fontBlack);
																		break;
																}
																break;
														}
														switch (state) {
															case 5:
																dialogBox.draw(graphics, 6, 11, fontBlack);
																break;
															default:
																dialogBox.draw(graphics, 8, 11, fontBlack);
																break;
														}
													}

													// Sub-state 6 here is the closing text shown after
													// the totals; any key on it leads to the submit
													// prompt.
													final void onKey(int key) {

														switch (state) {
															case 1:
															case 2:
															case 5:
																switch (key) {
																	case -5:
																	case KEY_NUM5:
																		state = 0;
																		break;
																}
																break;
															case 4:
																switch (key) {
																	case -7:
																	case KEY_POUND:
																		state = 0;
																		break;
																	case -6:
																	case KEY_STAR:
																		scoreScreen.refresh();
																		midlet.display.setCurrent(scoreScreen);
																		break;
																}
																break;
															case 6:
																dialogBox.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)",
																		20);
																KissGameCanvas.this.state = 6;
																courseNumber = 1;
																break;
															default:
																onNavigationKey(key);
																break;
														}
													}

													// Navigation rules match those of the constructor's
													// menu, including wrap-around on count.
													private void onNavigationKey(int key) {
														switch (key) {
															case -5:
															case KEY_NUM5:
																switch (state) {
																	case 0:
																		switch (selected) {
																			case 0:
																				setState(30);
																				break;
																			case 1:
																				setState(1);
																				break;
																			case 2:
																				setState(2);
																				break;
																			case 3:
																				setState(4);
																				break;
																			case 4:
																				setState(5);
																				break;
																			case 5:
																				midlet.exitGame();
																				break;
																		}
																		break;
																	case 10:
																		switch (selected) {
																			case 0:
																				setState(0);
																				break;

																			case 1:
																				setState(30);
																				break;

																			case 2:
																				setState(20);
																				break;
																		}
																		break;
																	case 20:
																		switch (selected) {
																			case 0:
																				setState(0);
																				break;
																			default:
																				courseNumber = selected;
																				levelScore = 0;
																				KissGameCanvas.this.state = 4;
																				break;
																		}
																		break;
																	case 30:
																		KissGameCanvas.this.state = 4;
																		levelScore = 0;
																		break;
																	case 99:
																		switch (selected) {
																			case 0:
																				KissGameCanvas.this.state = 3;
																				paused = !paused;
																				break;
																			case 1:
																				KissGameCanvas.this.state = 4;
																				levelScore = 0;
																				break;
																			case 2:
																				courseNumber = 1;
																				totalScore = levelScore = 0;
																				levelScoreTotal = accuracyTotal = bonusTotal = 0;
																				resetLevel();
																				menu.setState(0);
																				KissGameCanvas.this.state = 1;
																				break;
																			case 3:
																				midlet.exitGame();
																				break;
																		}
																		break;
																}
																break;
															case -2:
															case KEY_NUM8:
																switch (state) {
																	case 30:
																		levelScore = 2;
																		break;
																	default:
																		selected = (selected + 1) % count;
																}
																break;
															case -1:
															case KEY_NUM2:
																switch (state) {
																	case 30:
																		levelScore = 1;
																		break;
																	default:
																		selected -= 1;
																		if (selected < 0)
																			selected += count;
																}
																break;
														}
													}

												};
											}
											// Totals screen; flashImage is released as it is no
											// longer drawn.
											this.state = 11;
											flashImage = null;
										}
										// Both branches start the next screen from frame 0.
										frameCounter = 0;
										break;
								}
								break;
						}
						break;
				}
				break;

			case 6:
				// Makes sure menu and menuScreen exist, since this prompt can follow straight on
				// from play after the menu was freed.
				if (menu == null) {
					// Main menu as in the constructor, starting on the main list.
					menu = new Menu() {
						int selected;
						int state;
						int count;
						Image backImage;
						String[] items;

						{
							backImage = loadImage("/r/b0.png");
							setState(0);
						}

						// Sets the sub-state and its list or text, as in the constructor's menu.
						final void setState(int newState) {
							this.state = newState;
							switch (this.state) {
								case 0:
									items = new String[] { "Start Game", "Instructions", "Top Score", "Global Scorecard",
											"About Lantern Arcade", "Exit" };
									break;
								case 1:
									dialogBox.setText("Use Key 2 / 4 / 6 / 8  to navigate.Press 5 to kiss. Press 0 to reload. So pop a breath mint & let's get kissing! ",
											20);
									break;
								case 4:
									dialogBox.setText("Retrieval of Global Scorecard depends on carrier network and handset compatibility",
											20);
									break;
								case 5:
									dialogBox.setText("Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @www.lanternarcade.example. What r u waiting for? Get Hooked!",
											20);
									break;
								case 6:
									dialogBox.setText("Congratulation!All Mission Completed!Thanks For Playing", 20);
									break;
								case 10:
									items = new String[] { "Main Menu", "Story Mode", "Action Mode" };
									break;
								case 20:
									items = new String[] { "Main Menu", "Level 1", "Level 2", "Level 3", "Level 4" };
									break;
								case 30:
									levelScore = 1;
									break;
								case 99:
									items = new String[] { "Continue", "New Game", "Main Menu", "Exit" };
									break;
							}
							count = items.length;
							selected = 0;
						}

						final void draw(Graphics graphic) {
							graphic.setColor(0, 0, 0);
							graphic.fillRect(0, 0, screenWidth, screenHeight);
							drawBackground(graphic);
							switch (state) {
								case 0:
								case 10:
								case 20:
								case 99:
									drawItems(graphic, items);
									break;
								case 1:
								case 5:
								case 6:
								case 30:
									drawInfo(graphic);
									break;
								case 2:
									TextBox.drawText(graphic, "Top Score", screenWidth / 2, 10, fontBlack);

									TextBox.drawText(graphic, "Top 5", 20, 25, fontBlack);
									TextBox.drawText(graphic, "Name", 60, 25, fontBlack);
									TextBox.drawText(graphic, "Score", 100, 25, fontBlack);

									for (int k = 0; k < 5; k++)
										graphic.fillRect(10, 35 + 17 * k, 108, 1);

									for (int k = 0; k < 5; k++)
										TextBox.drawText(graphic, (k + 1) + "", 20, 30 + 17 * k + 10, fontBlack);

									for (int k = 0; k < 5; k++)
										TextBox.drawText(graphic, midlet.topNames[k] + "", 60, 30 + 17 * k + 10, fontBlack);

									for (int k = 0; k < 5; k++)
										TextBox.drawText(graphic, midlet.topScores[k] + "", 100, 30 + 17 * k + 10, fontBlack);
									break;
								case 4:
									dialogBox.draw(graphic, 15, 13, fontBlack);

									TextBox.drawText(graphic, "Back(#)", screenWidth - 20, screenHeight - 20, fontBlack);
									TextBox.drawText(graphic, "Continue(*)", 30, screenHeight - 20, fontBlack);
									break;
							}
						}

						private void drawItems(Graphics g, String items[]) {
							for (int i = 0; i < items.length; i++) {
								if (i == selected) {
									g.drawImage(arrowImage, screenWidth / 2, 10 + i * 20, Graphics.TOP | Graphics.HCENTER);
									TextBox.drawText(g, items[i], screenWidth / 2, 13 + i * 20, fontWhite);
									g.drawImage(lifeIcon, screenWidth / 2 - items[i].length() - 25, 12 + i * 20, Graphics.TOP | Graphics.HCENTER);
								} else {
									g.drawImage(backImage, screenWidth / 2, 10 + i * 20, Graphics.TOP | Graphics.HCENTER);
									TextBox.drawText(g, items[i], screenWidth / 2, 13 + i * 20, fontWhite);
								}
							}
						}

						private void drawInfo(Graphics graphics) {
							switch (state) {
								case 30:
									switch (levelScore) {
										case 1:
											dialogBox.setText("Welcome to the Casanova Academy of Kissing? Where some of the best kissers of the world have graduated from. Now it's your turn! No more turning the other cheek when ", 20);
											TextBox.drawText(graphics, "}", screenWidth / 2, screenHeight - 15, fontBlack);
											break;

										case 2:
											dialogBox.setText("it's to a kiss. Put on your best pout.  Get out there & earn your degree as the best pecker in the world! So pop a breath mint & let's get kissing!", 20);
											TextBox.drawText(graphics, "{", screenWidth / 2, screenHeight - 15, fontBlack);
											break;
									}
									break;
							}
							switch (state) {
								case 5:
									dialogBox.draw(graphics, 6, 11, fontBlack);
									break;
								default:
									dialogBox.draw(graphics, 8, 11, fontBlack);
									break;
							}
						}

						// Same key handling as the constructor's menu.
						final void onKey(int key) {

							switch (state) {
								case 1:
								case 2:
								case 5:
									switch (key) {
										case -5:
										case KEY_NUM5:
											state = 0;
											break;
									}
									break;
								case 4:
									switch (key) {
										case -7:
										case KEY_POUND:
											state = 0;
											break;
										case -6:
										case KEY_STAR:
											scoreScreen.refresh();
											midlet.display.setCurrent(scoreScreen);
											break;
									}
									break;
								case 6:
									dialogBox.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
									KissGameCanvas.this.state = 6;
									courseNumber = 1;
									break;
								default:
									onNavigationKey(key);
									break;
							}
						}

						// Same navigation as the constructor's menu; Main Menu on the pause list
						// reuses this object.
						private void onNavigationKey(int key) {
							switch (key) {
								case -5:
								case KEY_NUM5:
									switch (state) {
										case 0:
											switch (selected) {
												case 0:
													setState(30);
													break;
												case 1:
													setState(1);
													break;
												case 2:
													setState(2);
													break;
												case 3:
													setState(4);
													break;
												case 4:
													setState(5);
													break;
												case 5:
													midlet.exitGame();
													break;
											}
											break;
										case 10:
											switch (selected) {
												case 0:
													setState(0);
													break;

												case 1:
													setState(30);
													break;

												case 2:
													setState(20);
													break;
											}
											break;
										case 20:
											switch (selected) {
												case 0:
													setState(0);
													break;
												default:
													courseNumber = selected;
													levelScore = 0;
													KissGameCanvas.this.state = 4;
													break;
											}
											break;
										case 30:
											KissGameCanvas.this.state = 4;
											levelScore = 0;
											break;
										case 99:
											switch (selected) {
												case 0:
													KissGameCanvas.this.state = 3;
													paused = !paused;
													break;
												case 1:
													KissGameCanvas.this.state = 4;
													levelScore = 0;
													break;
												case 2:
													courseNumber = 1;
													totalScore = levelScore = 0;
													levelScoreTotal = accuracyTotal = bonusTotal = 0;
													resetLevel();
													menu.setState(0);
													KissGameCanvas.this.state = 1;
													break;
												case 3:
													midlet.exitGame();
													break;
											}
											break;
									}
									break;
								case -2:
								case KEY_NUM8:
									switch (state) {
										case 30:
											levelScore = 2;
											break;
										default:
											selected = (selected + 1) % count;
									}
									break;
								case -1:
								case KEY_NUM2:
									switch (state) {
										case 30:
											levelScore = 1;
											break;
										default:
											selected -= 1;
											if (selected < 0)
												selected += count;
									}
									break;
							}
						}

					};
				}
				if (menuScreen == null)
					menuScreen = new MenuScreen(midlet);
				// # hands the display to menuScreen; * builds the country picker once and shows
				// it. Any key resets frameCounter.
				switch (key) {
					case -7:
					case KEY_POUND:
						menuScreen.setup(false, totalScore);
						midlet.display.setCurrent(menuScreen);
						break;
					case -6:
					case KEY_STAR:
						if (countryMenu == null) {
							// Country picker: row is a letter 0 to 25 indexing both letters and
							// countries, column an entry within that row. Every row ends with
							// other, so each letter has at least one choice.
							countryMenu = new CountryMenu() {
								int row;
								int column;
								String countries[][];
								String letters[];

								{
									row = 0;
									column = 0;
									letters = new String[] {
										"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l",
										"m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x",
										"y", "z"
									};
									// 26 rows in alphabet order, one per letter; onKey wraps row
									// at 25, so the row count must stay 26.
									countries = new String[][] {
										{
											"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"
										}, {
											"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana",
											"Brazil", "Brunei", "Bulgaria", "other"
										}, {
											"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus",
											"Czech Republic", "other"
										}, {
											"Denmark", "other"
										}, {
											"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"
										}, {
											"Finland", "France", "other"
										}, {
											"Germany", "Ghana",  "Greece", "other"
										}, {
											"Hong Kong", "Hungary", "other"
										}, {
											"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"
										}, {
											"Jamaica", "Japan", "Jordan", "other"
										}, {
											"Kazakhstan", "Kenya", "Kuwait", "other"
										}, {
											"Latvia", "Lebanon", "Libya", "Lithuania", "other"
										}, {
											"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"
										}, {
											"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"
										}, {
											"Oman", "other"
										}, {
											"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"
										}, {
											"Qatar", "other"
										}, {
											"Romania", "Russia", "other"
										}, {
											"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka",
											"Sweden", "Switzerland", "Syria", "other"
										}, {
											"Taiwan", "Tanzania", "Thailand", "Turkey", "other"
										}, {
											"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"
										}, {
											"Venezuela", "Vietnam", "other"
										}, {
											"other"
										}, {
											"other"
										}, {
											"Yemen", "other"
										}, {
											"Zambia", "Zimbabwe", "other"
										}
									};
								}

								// Draws the letter strip and the chosen letter's list, 8 px per
								// entry from y 25; the longest row, 12 entries, ends at y 113.
								final void draw(Graphics g)
								{
									g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
									TextBox.drawText(g, "select your country", screenWidth / 2, 6, fontBlack);
									// ten letters are shown; past the tenth the strip scrolls and the selected one stays last
									for(int i = 0; i < 10; i++)
										if(row < 10)
										{
											// Below row 10 the strip shows letters 0 to 9 and
											// lights the chosen one; from row 10 on, slot i shows
											// letter i + row - 9, so row 12 shows letters 3 to 12
											// with the last lit.
											if(i == row)
												TextBox.drawText(g, letters[i], 15 + i * 10, 15, fontWhite);
											else
												TextBox.drawText(g, letters[i], 15 + i * 10, 15, fontBlack);
										} else
										if(i == 9)
											TextBox.drawText(g, letters[i + (row - 9)], 15 + i * 10, 15, fontWhite);
										else
											TextBox.drawText(g, letters[i + (row - 9)], 15 + i * 10, 15, fontBlack);

									for(int i = 0; i < countries[row].length; i++)
										if(i == column)
											TextBox.drawText(g, countries[row][i], screenWidth / 2, 25 + i * 8, fontWhite);
										else
											TextBox.drawText(g, countries[row][i], screenWidth / 2, 25 + i * 8, fontBlack);

								}

								// Fire stores the chosen name in midlet.country and shows
								// menuScreen. Right and left change the letter with wrap between
								// 25 and 0 and reset column; down and up move in the list with
								// wrap. Example: row 0, column 0, up gives column 6, the other
								// entry.
								final void onKey(int key)
								{
									switch(key)
									{
										case -5:
										case KEY_NUM5:
											midlet.country = countries[row][column];
											showScreen();
											break;

										case -4:
										case KEY_NUM6:
											row = row >= 25 ? 0 : row + 1;
											column = 0;
											break;

										case -3:
										case KEY_NUM4:
											row = row <= 0 ? row + 25 : row - 1;
											column = 0;
											break;

										case -2:
										case KEY_NUM8:
											column = column >= countries[row].length - 1 ? 0 : column + 1;
											break;

										case -1:
										case KEY_NUM2:
											column = column <= 0 ? column + (countries[row].length - 1) : column - 1;
											break;
									}
								}
							};
						}
						menuScreen.setup(true, totalScore);
						state = 10;
						break;
				}
				frameCounter = 0;
				break;

			case 7:
				switch (key) {
					case -5:
					case KEY_NUM5:
						// Only once the failed screen rests on 5; then the submit prompt, with the
						// large images released.
						if (frameCounter == 5) {
							frameCounter = 0;
							state = 6;
							this.failImage = null;
							this.flashImage = null;
							this.logoImage = null;
						}
						break;
				}
				break;
			case 10:
				// Country picker keys; state 10 is entered only after the picker has been built.
				countryMenu.onKey(key);
				break;
			case 11:
				// Any key on the totals screen: shows the closing text in the menu, returns to it
				// and clears the run totals.
				menu.setState(6);
				if (menuScreen == null)
					menuScreen = new MenuScreen(midlet);
				state = 1;
				this.failImage = null;
				levelScoreTotal = 0;
				accuracyTotal = 0;
				bonusTotal = 0;
				break;
		}

	}

	/**
	 * Any release clears both direction and fire, so letting go of a direction key while holding
	 * fire also ends the fire.
	 */
	public final void keyReleased(int key) {
		heldDirection = 0;
		this.fireHeld = false;
	}

	/**
	 * Draws the running effect for three frames: effectFrame goes 0, 1, 2, and on the frame it is
	 * 2 the type goes back to 0 after one last draw. The love image rises one pixel per frame.
	 */
	final void drawEffect(Graphics graphic) {
		switch (this.effectType) {
			case -1:
				if (this.effectFrame < 2) {
					this.effectFrame++;
				} else {
					this.effectType = 0;
				}
				graphic.drawImage(this.splashImage, this.effectX + 5,
						this.effectY - 17, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 1:
				if (this.effectFrame < 2) {
					this.effectFrame++;
				} else {
					this.effectType = 0;
				}
				graphic.drawImage(this.loveImage, this.effectX + 5,
						this.effectY - this.effectFrame - 10, Graphics.BOTTOM | Graphics.HCENTER);
				break;
		}
	}

	/**
	 * Starts an effect only when none is running; a hit during a running effect still scores but
	 * shows no new effect.
	 */
	final void triggerEffect(int effectType, int x, int y) {
		switch (this.effectType) {
			case 0:
				this.effectX = x;
				this.effectY = y;
				this.effectFrame = 0;
				this.effectType = effectType;
				break;
		}
	}

	/**
	 * Prints the absolute score digit by digit, 6 px apart, at the lower right: three digits below
	 * 1000, four from 1000 up, with a minus sign in front when negative. Example: -75 draws -, 0,
	 * 7, 5; 1500 draws 1, 5, 0, 0.
	 */
	private void drawScore(Graphics graphic) {
		TextBox.drawText(graphic, "Score:", screenWidth / 2 + 22, screenHeight - 9,
				fontBlack);
		if (Math.abs(levelScore) >= 1000) {
			TextBox.drawText(graphic, Math.abs(levelScore) / 1000 + "", screenWidth
					/ 2 + 42, screenHeight - 9, fontBlack);
			TextBox.drawText(graphic, Math.abs(levelScore) % 1000 / 100 + "",
					screenWidth / 2 + 48, screenHeight - 9, fontBlack);
			TextBox.drawText(graphic, Math.abs(levelScore) % 100 / 10 + "", screenWidth
					/ 2 + 54, screenHeight - 9, fontBlack);
			TextBox.drawText(graphic, Math.abs(levelScore) % 10 + "", screenWidth / 2 + 60,
					screenHeight - 9, fontBlack);
			if (levelScore < 0)
				TextBox.drawText(graphic, "-", screenWidth / 2 + 37, screenHeight - 10,
						fontBlack);
		} else {
			TextBox.drawText(graphic, Math.abs(levelScore) / 100 + "", screenWidth / 2
					+ 42, screenHeight - 9, fontBlack);
			TextBox.drawText(graphic, Math.abs(levelScore) % 100 / 10 + "", screenWidth
					/ 2 + 48, screenHeight - 9, fontBlack);
			TextBox.drawText(graphic, Math.abs(levelScore) % 10 + "", screenWidth / 2 + 54,
					screenHeight - 9, fontBlack);
			if (levelScore < 0)
				TextBox.drawText(graphic, "-", screenWidth / 2 + 37, screenHeight - 10,
						fontBlack);
		}
	}

	/**
	 * Moves the cursor 8 px in the held direction, one axis at a time, then clamps it. With x
	 * between -5 and 110, cursorX / 16 in drawHud stays 0 to 6, as Java division truncates toward
	 * zero (-5 / 16 = 0).
	 */
	public final void updateCursor() {

		switch (this.heldDirection & 0xffff) {
			case 8:
				this.cursorX -= 8;
				break;
			case 16:
				this.cursorX += 8;
				break;
			case 64:
				this.cursorY += 8;
				break;
			case 128:
				this.cursorY -= 8;
				break;
		}
		if (this.cursorX < -5) {
			this.cursorX = -5;
		} else if (this.cursorX > 110) {
			this.cursorX = 110;
		}
		if (this.cursorY < 0) {
			this.cursorY = 0;
		} else if (this.cursorY > 105) {
			this.cursorY = 105;
		}
	}

	/**
	 * Endless frame loop: request a repaint, sleep out the rest of a 60 ms frame, and once a full
	 * second has passed take one second off timeLeft unless paused. repaint only queues the paint,
	 * so the measured time covers little more than the request.
	 */
	public final void run() {
		while (true) {
			this.frameStart = System.currentTimeMillis();
			if (!this.secondStarted) {
				this.secondStart = System.currentTimeMillis();
				this.secondStarted = true;
			}
			requestRepaint();
			this.frameElapsed = System.currentTimeMillis()
					- this.frameStart;
			if (this.frameElapsed < 60L) {
				try {
					Thread.sleep(60L - this.frameElapsed);
				} catch (InterruptedException exception) {
				}
			}
			if (System.currentTimeMillis() - this.secondStart >= 1000L) {
				// The post-decrement tests the old value: at 1 it becomes 0; at 0 it drops to -1
				// and is set back to 0, so the timer rests at 0.
				if (!this.paused && this.timeLeft-- <= 0) {
					this.timeLeft = 0;
				}
				this.secondStarted = false;
			}
		}
	}

	/**
	 * Edges are inclusive, so rectangles that only touch count: (0,0,10,10) and (10,0,5,5) overlap
	 * because 10 <= 0 + 10.
	 */
	static boolean rectsOverlap(int x1, int y1, int width1, int height1,
			int x2, int y2, int width2, int height2) {
		if (y2 + height2 >= y1 && y2 <= y1 + height1 && x2 + width2 >= x1
				&& x2 <= x1 + width1) {
			return true;
		}
		return false;
	}

	final void drawBackground(Graphics graphic) {
		graphic.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * If createImage throws, the error is dropped and the image from the last successful load is
	 * returned, or null before any has loaded; loadedImage holds that last image.
	 */
	final Image loadImage(String filename) {
		try {
			this.loadedImage = Image.createImage(filename);
		} catch (Exception e) {
		}
		return this.loadedImage;
	}

	Image loadedImage;

	/**
	 * Switches the display to menuScreen, which the caller must have created.
	 */
	public final void showScreen() {
		midlet.display.setCurrent(menuScreen);
	}


	/**
	 * Zeroes the per-course counters and unpauses, then builds the course as an anonymous Level
	 * that reads and writes this canvas's fields. Any number other than 1 to 4 builds nothing.
	 */
	private void startLevel(int levelNumber) {
		this.bonus = 0;
		this.accuracy = 0;
		this.shotsFired = 0;
		this.hits = 0;
		this.paused = false;
		switch (levelNumber) {
			case -1:
				break;
			case 1:
				this.splashImage = null;
				this.splashImage = loadImage("/r/angry.png");
				// Frees the previous course's arrays before this course fills them again.
				resetLevel();
				// Course 1: four fixed slots shared by two actors. slotUsed marks taken slots;
				// slot 3 sits behind the front background layer at a random x.
				this.level = new Level(this) {
					Image bgImages[];
					Image zImages[];
					Image yImages[];
					int slot;
					int slotUsed[];
					int slot3X;

					{
						int j;

						// Images 0 to 4 come from the shared set, 5 and 6 from the course folder.
						actorImagesA = new Image[7];
						for (j = 0; j < 5; j++)
							actorImagesA[j] = loadImage("/r/pe/p" + j + "0.png");

						for (j = 5; j < actorImagesA.length; j++)
							actorImagesA[j] = loadImage("/r/l1/p" + j + "0.png");

						actorImagesB = new Image[7];
						for (j = 0; j < 5; j++)
							actorImagesB[j] = loadImage("/r/pe/p" + j + "1.png");

						for (j = 5; j < actorImagesB.length; j++)
							actorImagesB[j] = loadImage("/r/l1/p" + j + "1.png");

						actorImagesC = new Image[2];
						for (j = 0; j < actorImagesC.length; j++)
							actorImagesC[j] = loadImage("/r/l1/p" + j + "2.png");

						bgImages = new Image[2];
						for (j = 0; j < bgImages.length; j++)
							bgImages[j] = loadImage("/r/l1/bg" + j + ".png");

						zImages = new Image[3];
						for (j = 0; j < zImages.length; j++)
							zImages[j] = loadImage("/r/l1/z" + j + ".png");

						yImages = new Image[3];
						for (j = 0; j < zImages.length; j++)
							yImages[j] = loadImage("/r/l1/y" + j + ".png");

						slotUsed = new int[4];
						// Both actors start with slot -1, so the first spawns find every slot
						// free.
						actorStates = new int[2][5];
						for (j = 0; j < actorStates.length; j++)
							actorStates[j][3] = -1;

						for (j = 0; j < actorStates.length; j++)
							spawn(j);

					}

					// Layer order from the back: background, slot 3, front background, y layer,
					// slots 0 to 2, z layer, HUD, effect.
					final void draw(Graphics graphic) {
						graphic.drawImage(bgImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

						drawSlot3(graphic);

						graphic.drawImage(bgImages[1], 0, 25, Graphics.TOP | Graphics.LEFT);

						drawYLayer(graphic);

						drawSlots(graphic);
						drawZLayer(graphic);

						drawHud(graphic);
						drawEffect(graphic);
					}

					private void drawYLayer(Graphics graphic) {
						graphic.drawImage(yImages[2], 32, 34, Graphics.TOP | Graphics.LEFT);
						graphic.drawImage(yImages[1], 76, 50, Graphics.TOP | Graphics.LEFT);
						graphic.drawImage(yImages[0], 41, 77, Graphics.TOP | Graphics.LEFT);
					}

					private void drawZLayer(Graphics graphic) {
						graphic.drawImage(zImages[2], 13, 34, Graphics.TOP | Graphics.LEFT);
						graphic.drawImage(zImages[1], 82, 48, Graphics.TOP | Graphics.LEFT);
						graphic.drawImage(zImages[0], 31, 84, Graphics.TOP | Graphics.LEFT);
					}

					private void spawn(int i) {
						int j;
						// The slot is chosen at random. If it is already taken, the actor gets
						// timer -1 and no slot, and tries again after the wait in drawSlots().
						if ((j = (random.nextInt() & 0x7fffffff) % 4) < 0 || j > 3 || slotUsed[j] != 0) {
							actorStates[i][0] = -1;
							actorStates[i][3] = -1;
							return;
						}
						actorStates[i][3] = j;
						slotUsed[j] = 1;
						switch (j) {
							default:
								// Slots 0 to 2 pick any of seven images; slot 3 one of two, at x
								// 10 to 39.
								actorStates[i][1] = (random.nextInt() & 0x7fffffff) % 7;
								break;
							case 3:
								actorStates[i][1] = (random.nextInt() & 0x7fffffff) % 2;
								slot3X = (random.nextInt() & 0x7fffffff) % 30 + 10;
								break;
						}
						// Lifetime: 28 to 57, and any value below 35 becomes 30, so an actor shows
						// for 30 or 35 to 57 frames.
						actorStates[i][0] = (random.nextInt() & 0x7fffffff) % 30 + 28;
						if (actorStates[i][0] < 35 && actorStates[i][0] > 0)
							actorStates[i][0] = 30;
					}

					// Counts each actor down; while positive it is drawn and hit-tested. After it
					// runs out, about 30 more frames pass until the count reaches -30, then the
					// slot is freed and the actor respawns, maybe elsewhere.
					private void drawSlots(Graphics graphic) {
						for (slot = 0; slot < 2; slot++) {
							if (actorStates[slot][0]-- > 0) {
								switch (actorStates[slot][3]) {
									case 0:
										graphic.drawImage(actorImagesA[actorStates[slot][1]], 42, 60, Graphics.TOP | Graphics.LEFT);
										hit(slot, 42, 60);
										break;
									case 1:
										graphic.drawImage(actorImagesB[actorStates[slot][1]], 78, 32, Graphics.TOP | Graphics.LEFT);
										hit(slot, 78, 32);
										break;
									case 2:
										graphic.drawImage(actorImagesB[actorStates[slot][1]], 26, 15, Graphics.TOP | Graphics.LEFT);
										hit(slot, 26, 15);
										break;
								}
							} else if (actorStates[slot][0] <= -30) {
								if (actorStates[slot][3] >= 0)
									slotUsed[actorStates[slot][3]] = 0;
								spawn(slot);
							}
						}
					}

					// Cursor box 13 by 13 against the 20 by 20 actor. With fire held and a shot in
					// hand, images 0 to 4 give 100 and count a hit, 5 and up cost 75; either way
					// the countdown goes to -1, so the actor vanishes at once and respawns after
					// the usual gap.
					private void hit(int actor, int x, int y) {
						if (rectsOverlap(cursorX, cursorY, 13, 13, x, y, 20, 20) && fireHeld && lives >= 0) {
							if (actorStates[actor][1] <= 4) {
								levelScore += 100;
								actorStates[actor][0] = -1;
								triggerEffect(1, x, y + 10);
							} else {
								levelScore -= 75;
								actorStates[actor][0] = -1;
								triggerEffect(-1, x, y + 10);
								return;
							}
							hits++;
						}
					}

					// Handles the actor in slot 3: drawn while its countdown lasts and always
					// costing 75 when hit, with a 10 by 10 cursor box against 12 by 12.
					private void drawSlot3(Graphics graphic) {
						for (slot = 0; slot < 2; slot++) {
							switch (actorStates[slot][3]) {
								case 3:
									if (actorStates[slot][0]-- > 0) {
										graphic.drawImage(actorImagesC[actorStates[slot][1]], slot3X, 11, Graphics.TOP | Graphics.LEFT);
									} else if (actorStates[slot][0] <= -30) {
										if (actorStates[slot][3] >= 0)
											slotUsed[actorStates[slot][3]] = 0;
										spawn(slot);
										break;
									}
									if (actorStates[slot][0] >= 0 && rectsOverlap(cursorX, cursorY, 10, 10, slot3X, 11, 12, 12) && fireHeld && lives >= 0) {
										levelScore -= 75;
										actorStates[slot][0] = -1;
										triggerEffect(-1, slot3X, 11);
									}
									break;
							}
						}
					}

				};
				// 80 seconds for course 1.
				this.timeLeft = 80;
				break;
			case 2:
				resetLevel();
				// Course 2: three rows. Rows 0 and 1 are figures that give 100 or cost 75 by
				// image; row 2 appears only when its [0] is 0 and always costs 75.
				this.level = new Level(this) {
					Image bgImage;
					Image xImages[];
					Image lImages[];
					int xFrame;
					int lFrame;

					{
						int j;

						// Counters of the two background loops: xFrame runs 9 to 0, lFrame 20 to
						// 0.
						xFrame = 9;
						lFrame = 20;
						bgImage = loadImage("/r/l2/bg.png");
						actorImagesA = new Image[7];

						for (j = 0; j < 5; j++)
							actorImagesA[j] = loadImage("/r/pe/p" + j + "0.png");

						for (j = 5; j < actorImagesA.length; j++)
							actorImagesA[j] = loadImage("/r/l2/p" + j + "0.png");

						actorImagesB = new Image[7];
						for (j = 0; j < 5; j++)
							actorImagesB[j] = loadImage("/r/pe/p" + j + "1.png");

						for (j = 5; j < actorImagesB.length; j++)
							actorImagesB[j] = loadImage("/r/l2/p" + j + "1.png");

						actorImagesC = new Image[1];
						for (j = 0; j < 1; j++)
							actorImagesC[0] = loadImage("/r/l2/p" + 0 + "2.png");

						xImages = new Image[2];
						for (j = 0; j < 2; j++)
							xImages[j] = loadImage("/r/l2/x" + (j + 1) + ".png");

						lImages = new Image[2];
						for (j = 0; j < 2; j++)
							lImages[j] = loadImage("/r/l2/l" + (j + 1) + ".png");

						actorStates = new int[3][6];
						for (j = 0; j < actorStates.length; j++)
							spawn(j);

					}

					// Age starts at 20 to 29 and x at 15 to 99. Row 0 goes to y 65 to 79, row 1 to
					// 50 to 59; row 2 to 40 to 49 when [0] is 0, else to y -1000, where it can
					// never be hit.
					private void spawn(int i) {
						actorStates[i][0] = (random.nextInt() & 0x7fffffff) % 2;
						actorStates[i][1] = (random.nextInt() & 0x7fffffff) % 3 + 1;
						actorStates[i][2] = (random.nextInt() & 0x7fffffff)% 10 + 20;
						actorStates[i][3] = (random.nextInt() & 0x7fffffff) % 85 + 15;
						switch (i) {
							case 0:
								actorStates[i][4] = (random.nextInt() & 0x7fffffff) % 15 + 65;
								chooseFrame(0);
								break;
							case 1:
								actorStates[i][4] = (random.nextInt() & 0x7fffffff) % 10 + 50;
								chooseFrame(1);
								break;
							case 2:
								actorStates[i][4] = -1000;
								if(actorStates[i][0] == 0)
								{
								actorStates[i][4] = (random.nextInt() & 0x7fffffff) % 10 + 40;
								actorStates[i][5]=0;
								}
								break;
						}
					}

					// A y divisible by 3 gives cost image 5 or 6, any other y a scoring image 0 to
					// 4. Example: y 66 gives 5 or 6, y 67 gives 0 to 4.
					private void chooseFrame(int j) {
						if (actorStates[j][4] % 3 == 0)
							actorStates[j][5] = (random.nextInt() & 0x7fffffff)
									% 2 + 5;
						else
							actorStates[j][5] = (random.nextInt() & 0x7fffffff) % 5;
					}

					// Draw order: background, x loop, rows 2 and 1, l loop over them, row 0, HUD,
					// effect. xFrame / 5 picks frame 1 for 9 to 5 and 0 for 4 to 0; lFrame / 11
					// picks 1 for 20 to 11.
					final void draw(Graphics graphic) {
						graphic.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						graphic.drawImage(xImages[xFrame / 5], 20, 63, Graphics.TOP | Graphics.LEFT);
						if (xFrame <= 0)
							xFrame = 9;
						else
							xFrame--;

						drawTarget(graphic, 2);
						drawTarget(graphic, 1);
						graphic.drawImage(lImages[lFrame / 11], 90, 36, Graphics.TOP | Graphics.LEFT);
						if (lFrame <= 0)
							lFrame = 20;
						else
							lFrame--;

						drawTarget(graphic, 0);
						drawHud(graphic);
						drawEffect(graphic);
					}

					// Ages a row by one per frame. A gone row respawns once age passes 95; a live
					// row is drawn while age is under 60, then marked gone at -1000. A row spawned
					// at age 20 is seen for 39 frames and hidden for 37.
					private void drawTarget(Graphics graphic, int j) {
						actorStates[j][2]++;
						switch (actorStates[j][0]) {
							case -1:
								if (actorStates[j][2] > 95) {
									spawn(j);
									return;
								}
								break;
							default:
								if (actorStates[j][2] < 60) {
									switch (j) {
										case 0:
											graphic.drawImage(
													actorImagesA[actorStates[j][5]],
													actorStates[j][3],
													actorStates[j][4], Graphics.TOP | Graphics.LEFT);
											break;
										case 1:
											graphic.drawImage(
													actorImagesB[actorStates[j][5]],
													actorStates[j][3],
													actorStates[j][4], Graphics.TOP | Graphics.LEFT);
											break;
										case 2:
											if (actorStates[j][0] == 0) {
												graphic.drawImage(
														actorImagesC[actorStates[j][5]],
														actorStates[j][3],
														actorStates[j][4], Graphics.TOP | Graphics.LEFT);
											}
											break;
									}
									break;
								}
								actorStates[j][0] = -1;
								actorStates[j][4] = actorStates[j][3] = -1000;
								return;
						}
						// Hit box: an 11 by 11 box inset 4 px into the cursor against a 16 by 25
						// target; a gone row sits at -1000 and cannot match.
						if (rectsOverlap(cursorX + 4, cursorY + 4, 11, 11, actorStates[j][3], actorStates[j][4], 16, 25) && fireHeld && lives >= 0) {
							switch (j) {
								case 0:
								case 1:
									if (actorStates[j][5] <= 4) {
										levelScore += 100;
										hits++;
										triggerEffect(1, actorStates[j][3], actorStates[j][4] + 25);
									} else {
										levelScore -= 75;
										triggerEffect(-1, actorStates[j][3], actorStates[j][4] + 52);
									}
									break;

								case 2:
									levelScore -= 75;
									triggerEffect(-1, actorStates[j][3], actorStates[j][4] + 52);
									break;

							}
							actorStates[j][0] = -1;
							actorStates[j][4] = actorStates[j][3] = -1000;
							// After a hit the row is gone at age 65, so it respawns 31 frames
							// later instead of waiting from 60.
							actorStates[j][2] = 65;
						}
					}

				};
				// 80 seconds for course 2.
				this.timeLeft = 80;
				break;
			case 3:
				resetLevel();
				// Course 3: the row layout and timing scheme of course 2, with x from 15 to 104,
				// respawn at age 105 and one course image for row 0.
				this.level = new Level(this) {
					Image bgImage;
					int index;

					{
						int idx;

						bgImage = loadImage("/r/l3/bg.png");
						actorImagesA = new Image[6];

						for (idx = 0; idx < 5; idx++)
							actorImagesA[idx] = loadImage("/r/pe/p" + idx + "0.png");

						for (idx = 5; idx < actorImagesA.length; idx++)
							actorImagesA[idx] = loadImage("/r/l3/p" + idx + "0.png");

						actorImagesB = new Image[7];
						for (idx = 0; idx < 5; idx++)
							actorImagesB[idx] = loadImage("/r/pe/p" + idx + "1.png");

						for (idx = 5; idx < actorImagesB.length; idx++)
							actorImagesB[idx] = loadImage("/r/l3/p" + idx + "1.png");

						actorImagesC = new Image[1];
						for (idx = 0; idx < 1; idx++)
							actorImagesC[0] = loadImage("/r/l3/p" + 0 + "2.png");

						actorStates = new int[3][6];
						for (idx = 0; idx < actorStates.length; idx++)
							spawn(idx);

					}

					// Row 2 gets a y and image 0 only when [0] is 0; otherwise both keep their
					// earlier values.
					private void spawn(int i) {
						actorStates[i][0] = (random.nextInt() & 0x7fffffff) % 2;
						actorStates[i][1] = (random.nextInt() & 0x7fffffff) % 3 + 1;
						actorStates[i][2] = (random.nextInt() & 0x7fffffff)% 10 + 20;
						actorStates[i][3] = (random.nextInt() & 0x7fffffff) % 90 + 15;
						switch (i) {
							case 0:
								actorStates[i][4] = (random.nextInt() & 0x7fffffff) % 15 + 65;
								chooseFrame(0);
								break;
							case 1:
								actorStates[i][4] = (random.nextInt() & 0x7fffffff) % 10 + 50;
								chooseFrame(1);
								break;
							case 2:
								if(actorStates[i][0]==0){
								actorStates[i][4] = (random.nextInt() & 0x7fffffff) % 10 + 40;
								actorStates[i][5] = 0;
								}
								break;
						}
					}

					// Row 0 uses cost image 5 whenever y divides by 4; row 1 then picks 5 or 6.
					// Example: row 0 at y 68 shows image 5 and costs 75.
					private void chooseFrame(int j) {
						switch (j) {
							case 0:
								if (actorStates[j][4] % 4 == 0)
									actorStates[j][5] = 5;
								else
									actorStates[j][5] = (random.nextInt() & 0x7fffffff) % 5;
								break;
							case 1:
								if (actorStates[j][4] % 4 == 0)
									actorStates[j][5] = (random.nextInt() & 0x7fffffff)% 2 + 5;
								else
									actorStates[j][5] = (random.nextInt() & 0x7fffffff) % 5;
								break;
						}
					}

					final void draw(Graphics graphic) {
						graphic.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						updateTargets(graphic);
						drawHud(graphic);
						drawEffect(graphic);
					}

					// Walks rows from last to first, so row 0 is drawn on top. A gone row respawns
					// at age 105 and skips the hit test that frame; a live row is drawn while age
					// is under 60, then hidden at -1000.
					private void updateTargets(Graphics g) {
						for (index = actorStates.length - 1; index >= 0; index--) {
							actorStates[index][2]++;
							switch (actorStates[index][0]) {
								case -1:
								if(actorStates[index][2] < 105)
									break;
									spawn(index);
									continue;

								default:
									if (actorStates[index][2] < 60) {
										switch (index)  {
											case 0:

												g.drawImage( actorImagesA[actorStates[index][5]],actorStates[index][3],
														actorStates[index][4], Graphics.TOP | Graphics.LEFT);
														break;

											case 1:


												g.drawImage(actorImagesB[actorStates[index][5]], actorStates[index][3],
														actorStates[index][4], Graphics.TOP | Graphics.LEFT);
														break;

											case 2:

												g.drawImage(actorImagesC[actorStates[index][5]], actorStates[index][3],
														actorStates[index][4], Graphics.TOP | Graphics.LEFT);
														break;

										}
									} else {
										actorStates[index][0] = -1;
										actorStates[index][4] = actorStates[index][3] = -1000;
										continue;
									}
							}
							if (rectsOverlap(cursorX + 4, cursorY + 4, 11, 11,
									actorStates[index][3],
									actorStates[index][4], 16, 25)
									&& fireHeld && lives >= 0) {
								switch (index) {
									case 0:
									case 1:

										if (actorStates[index][5] <= 4) {
											levelScore += 100;
											hits++;
											triggerEffect(1, actorStates[index][3],
													actorStates[index][4] + 25);
										} else {
											levelScore -= 75;
											triggerEffect(-1, actorStates[index][3],
													actorStates[index][4] + 52);
										}
										break;
									case 2:
										levelScore -= 75;
										triggerEffect(-1, actorStates[index][3],
												actorStates[index][4] + 52);
										break;

								}
								// A hit row restarts at age 65, so it returns 40 frames later.
								actorStates[index][0] = -1;
								actorStates[index][2] = 65;
								actorStates[index][4] = actorStates[index][3] = -1000;
							}
						}
					}

				};
				// 120 seconds for course 3.
				this.timeLeft = 120;
				break;
			case 4:
				resetLevel();
				// Course 4: four rows. Rows 0 to 2 are figures at three depths, rows 1 and 2
				// sharing actorImagesB; row 3 sits along the top at y 8 and always costs 75. Rows
				// are live while age is under 66 and respawn at 122.
				this.level = new Level(this) {
					Image bgImage;

					int index;

					{
						int idx;

						bgImage = loadImage("/r/l4/bg.png");
						actorImagesA = new Image[8];

						for (idx = 0; idx < 5; idx++)
							actorImagesA[idx] = loadImage("/r/pe/p" + idx + "0.png");

						for (idx = 5; idx < actorImagesA.length; idx++)
							actorImagesA[idx] = loadImage("/r/l4/p" + idx + "0.png");

						actorImagesB = new Image[8];
						for (idx = 0; idx < 5; idx++)
							actorImagesB[idx] = loadImage("/r/pe/p" + idx + "1.png");

						for (idx = 5; idx < actorImagesB.length; idx++)
							actorImagesB[idx] = loadImage("/r/l4/p" + idx + "1.png");

						actorImagesC = new Image[1];
						for (idx = 0; idx < 1; idx++)
							actorImagesC[0] = loadImage("/r/l4/p" + 0 + "2.png");

						actorStates = new int[4][6];
						for (idx = 0; idx < actorStates.length; idx++)
							spawn(idx);

					}

					private void spawn(int i) {
						actorStates[i][0] = (random.nextInt() & 0x7fffffff) % 2;
						actorStates[i][1] = (random.nextInt() & 0x7fffffff) % 3 + 1;
						actorStates[i][2] = (random.nextInt() & 0x7fffffff)
								% 10 + 20;
						actorStates[i][3] = (random.nextInt() & 0x7fffffff) % 90 + 15;
						switch (i) {
							case 0:
								actorStates[i][4] = (random.nextInt() & 0x7fffffff) % 15 + 70;
								chooseFrame(0);
								break;
							case 1:
								actorStates[i][4] = (random.nextInt() & 0x7fffffff)% 10 + 62;
								chooseFrame(1);
								break;
							case 2:
								actorStates[i][4] = (random.nextInt() & 0x7fffffff) % 10 + 55;
								chooseFrame(2);
								break;
							// Row 3 turns its random x into one of four fixed columns by x % 4: a
							// roll of 42 gives 42 % 4 = 2, so x 102.
							case 3:
								actorStates[i][4] = 8;
								switch (actorStates[i][3]%4) {
									case 0:
										actorStates[i][3] = 5;
										break;
									case 1:
										actorStates[i][3] = 80;
										break;
									case 2:
										actorStates[i][3] = 102;
										break;
									case 3:
										actorStates[i][3] = 111;
										break;
								}
								actorStates[i][5] =0;
								break;
						}
					}

					// A y divisible by 3 gives cost image 5 to 7, else a scoring image 0 to 4.
					// Example: y 72 gives 5, 6 or 7.
					private void chooseFrame(int j) {
						if (actorStates[j][4] % 3 == 0)
							actorStates[j][5] = (random.nextInt() & 0x7fffffff)
									% 3 + 5;
						else
							actorStates[j][5] = (random.nextInt() & 0x7fffffff) % 5;
					}

					final void draw(Graphics graphic) {
						graphic.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						updateTargets(graphic);
						drawHud(graphic);
						drawEffect(graphic);
					}

					private void updateTargets(Graphics g) {
						// Back to front as in course 3, so row 0 ends on top.
						for (index = actorStates.length - 1; index >= 0; index--) {
							actorStates[index][2]++;
							switch (actorStates[index][0]) {
								case -1:
								if(actorStates[index][2] < 122)
									break;
									spawn(index);
									continue;

								default:
									if (actorStates[index][2] < 66) {
										switch (index) {
											case 0:
												g.drawImage(actorImagesA[actorStates[index][5]],actorStates[index][3],
														actorStates[index][4], Graphics.TOP | Graphics.LEFT);
												break;
											case 1:
											case 2:
												g.drawImage(actorImagesB[actorStates[index][5]], actorStates[index][3],
														actorStates[index][4], Graphics.TOP | Graphics.LEFT);
												break;
											case 3:
												g.drawImage(actorImagesC[0], actorStates[index][3],
														actorStates[index][4], Graphics.TOP | Graphics.LEFT);
												break;
										}
									} else {
										actorStates[index][0] = -1;
										actorStates[index][4] = actorStates[index][3] = -1000;
										continue;
									}
							}
								if (rectsOverlap(cursorX + 4, cursorY + 4, 11, 11, actorStates[index][3],
									actorStates[index][4], 16, 25)
									&& fireHeld && lives >= 0) {
								switch (index) {
									case 0:
									case 1:
									case 2:

										if (actorStates[index][5] <= 4) {
											levelScore += 100;
											hits++;
											triggerEffect(1, actorStates[index][3],
													actorStates[index][4] + 25);
										} else
										{
											levelScore -= 75;
											triggerEffect(-1, actorStates[index][3],
													actorStates[index][4] + 52);
										}

										break;
									case 3:

											levelScore -= 75;
											triggerEffect(-1, actorStates[index][3],
													actorStates[index][4] + 52);

										break;
								}
								actorStates[index][0] = -1;
								// A hit row restarts at age 65, which leaves 57 frames until the
								// respawn at 122.
								actorStates[index][2] = 65;
								actorStates[index][4] = actorStates[index][3] = -1000;
							}
						}
					}

				};
				// 180 seconds for course 4.
				this.timeLeft = 180;
				break;
		}
	}

	/**
	 * Drops the course object, its images and rows and the two score-submit screens, refills shots
	 * to 6, clears any running effect and asks for a garbage collection so the next course's
	 * images have room. The briefing calls it one step before startLevel.
	 */
	final void resetLevel() {
		this.level = null;
		this.actorImagesA = null;
		this.actorImagesB = null;
		this.actorImagesC = null;
		this.actorStates = null;
		menuScreen = null;
		countryMenu = null;
		this.lives = 6;
		this.reloading = false;
		this.effectFrame = 0;
		this.effectY = 0;
		this.effectX = 0;
		this.effectType = 0;
		System.gc();
	}

	private void requestRepaint() {
		repaint();
	}

	/**
	 * Draws the bottom bar, walker, time box and shot icons, and also advances a reload by one
	 * shot per frame, so it has to run once per frame. From -1 shots a reload takes 7 frames, with
	 * the cursor hidden meanwhile.
	 */
	public final void drawHud(Graphics graphic) {
		graphic.setColor(0xFFD800);
		graphic.fillRect(0, 117, screenWidth, 11);
		graphic.setColor(0x000000);
		graphic.fillRect(0, 116, screenWidth, 1);
		graphic.drawImage(walkerImages[cursorX / 16], 41, 100, Graphics.TOP | Graphics.LEFT);
		graphic.setColor(0x000000);
		graphic.fillRect(37, 0, 1, 12);
		graphic.fillRect(37, 11, 50, 1);
		graphic.fillRect(87, 0, 1, 12);
		graphic.setColor(0xFFD800);
		graphic.fillRect(38, 0, 49, 11);
		TextBox.drawText(graphic, "Time:", screenWidth / 2 - 10, 1, fontBlack);
		// Three digits from 100 up, two from 0 to 99, and 00 if time has gone negative.
		if (this.timeLeft >= 100) {
			TextBox.drawText(graphic, (this.timeLeft / 100) + "", screenWidth / 2 + 5,
					1, fontBlack);
			TextBox.drawText(graphic, (this.timeLeft % 100 / 10) + "",
					screenWidth / 2 + 12, 1, fontBlack);
			TextBox.drawText(graphic, (this.timeLeft % 10) + "", screenWidth / 2 + 19, 1,
					fontBlack);
		} else if (this.timeLeft >= 0) {
			TextBox.drawText(graphic, (this.timeLeft / 10) + "", screenWidth / 2 + 5, 1,
					fontBlack);
			TextBox.drawText(graphic, (this.timeLeft % 10) + "", screenWidth / 2 + 12,
					1, fontBlack);
		} else {
			TextBox.drawText(graphic, "0", screenWidth / 2 + 5, 1, fontBlack);
			TextBox.drawText(graphic, "0", screenWidth / 2 + 12, 1, fontBlack);
		}
		if (reloading) {
			lives++;
			if (lives >= 6)
				reloading = false;
			for (int i = 0; i < lives; i++)
				graphic.drawImage(lifeIcon, 3 + i * 7, 119, Graphics.TOP | Graphics.LEFT);

		} else if (lives > 0) {
			graphic.drawImage(cursorImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < lives; i++)
				graphic.drawImage(lifeIcon, 3 + i * 7, 119, Graphics.TOP | Graphics.LEFT);

		} else {
			// With no shots left the cursor is replaced by the reload hint, drawn at the cursor
			// position.
			TextBox.drawText(graphic, "Press 0 to Reload", cursorX, cursorY, fontBlack);
		}
		drawScore(graphic);
	}

}
