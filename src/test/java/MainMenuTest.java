/*
 * Checks the start-up screens, main-menu movement, its text pages, exit, and TextBox word
 * wrapping. Each test runs in a fresh headless emulator, except the last, which uses TextBox
 * alone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
	private static final String NO_SERVER = "http://localhost:9/scores";

	@Test
	public void startUpShowsLogoThenSplashThenMainMenu() throws Exception {
		KissGameCanvas canvas = Phone.start(NO_SERVER).canvas;
		// The canvas starts in state 9 and moves on by itself to 0 and then to the main menu,
		// state 1.
		assertEquals(9, canvas.state);
		Phone.await("the splash", () -> canvas.state == 0);
		Phone.await("the main menu", () -> canvas.state == 1);
		assertEquals(0, Phone.field(canvas.menu, "state"));
		assertEquals("Start Game", ((String[]) Phone.field(canvas.menu, "items"))[0]);
	}

	@Test
	public void highlightMovesWithBothKeySetsAndWraps() throws Exception {
		KissGameCanvas canvas = Phone.toMainMenu(NO_SERVER);
		// Keys 8 and Down both move the highlight down, and 2 and Up both move it up; one step up
		// from 0 wraps to 5, and one step down from 5 wraps to 0.
		Phone.press(Canvas.KEY_NUM8, Phone.DOWN);
		assertEquals(2, Phone.field(canvas.menu, "selected"));
		Phone.press(Canvas.KEY_NUM2, Phone.UP, Phone.UP);
		assertEquals(5, Phone.field(canvas.menu, "selected"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.field(canvas.menu, "selected"));
	}

	@Test
	public void instructionsAndAboutShowTheirTextAndFireReturns() throws Exception {
		KissGameCanvas canvas = Phone.toMainMenu(NO_SERVER);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(1, Phone.field(canvas.menu, "state"));
		assertEquals("Use Key 2 / 4 / 6 /", canvas.dialogBox.lines.elementAt(0));
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.field(canvas.menu, "state"));

		// The fifth item opens menu page 5; key 5 closes it as Fire does.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(5, Phone.field(canvas.menu, "state"));
		assertEquals("Did you know that", canvas.dialogBox.lines.elementAt(0));
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(0, Phone.field(canvas.menu, "state"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		KissGameCanvas canvas = Phone.toMainMenu(NO_SERVER);
		GameMIDlet game = Phone.game();
		// Up from the first item wraps to Exit; the canvas stays in state 1.
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.await("the game to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != game);
		assertNotSame(game, org.microemu.MIDletBridge.getCurrentMIDlet());
		assertEquals(1, canvas.state);
	}

	@Test
	public void textBoxWrapsWordsIntoLinesAndCutsLongWords() {
		TextBox box = new TextBox(128, 128);
		// At length 20, the double space gives an empty word that is skipped, "earn" fills the
		// first line to exactly 20, and the 27-character word is cut at 20, leaving 7 characters
		// to join "now".
		box.setText("Get out there &  earn your degree @www.lanternarcade.example. now", 20);
		String[] lines = new String[box.lines.size()];
		box.lines.copyInto(lines);
		assertArrayEquals(new String[] { "Get out there & earn", "your degree", "@www.lanternarcade.e", "xample. now" },
				lines);
		for (String line : lines)
			assertTrue(line.length() <= 20);
	}
}
