/*
 * Tests the top five, how the record store keeps it, and the Global Scorecard, against a
 * ScorecardServer started fresh for each test. The helpers wait for the name entry screen, fill it
 * in and choose OK through Phone, so MenuScreen runs as it does on a phone. Scores held by the
 * server are read back with server.scores() or added over HTTP by post().
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import scorecard.ScorecardServer;

public class ScoreTest {
	private ScorecardServer server;
	private KissGameCanvas canvas;
	private GameMIDlet game;

	@Before
	public void startGameAndServer() throws Exception {
		// Port 0 lets the system choose a free port; port() reads it back to build the game's
		// Score-URL.
		server = new ScorecardServer(0);
		canvas = Phone.toMainMenu("http://localhost:" + server.port() + "/scores");
		game = Phone.game();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void enterName(String name) throws InterruptedException {
		Phone.await("the name entry", () -> game.display.getCurrent() == canvas.menuScreen);
		canvas.menuScreen.nameField.setString(name);
		Phone.command(canvas.menuScreen.okCommand);
	}

	private void awaitMainMenu() throws InterruptedException {
		Phone.await("the main menu", () -> game.display.getCurrent() == canvas && canvas.state == 1);
	}

	/** Fails course 1 with this score, answers No at the submit prompt and enters the name. */
	private void failAndEnterTopScore(int levelScore, String name) throws InterruptedException {
		Phone.toSubmitPrompt(canvas, levelScore);
		// Pound answers No at the submit prompt, so only the local top five changes.
		Phone.press(Canvas.KEY_POUND);
		enterName(name);
		awaitMainMenu();
	}

	@Test
	public void topScoresAreListedInOrderAndKeptBetweenRuns() throws Exception {
		failAndEnterTopScore(800, "Ann");
		assertEquals(0, canvas.totalScore);
		failAndEnterTopScore(1200, "Bob");
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(2, Phone.field(canvas.menu, "state"));
		assertArrayEquals(new String[] { "Bob", "Ann", "", "", "" }, game.topNames);
		assertArrayEquals(new int[] { 1200, 800, 0, 0, 0 }, game.topScores);

		// restart() keeps the in-memory record store, so the new GameMIDlet's constructor reads
		// the saved record back.
		GameMIDlet again = Phone.restart();
		assertArrayEquals(new String[] { "Bob", "Ann", "", "", "" }, again.topNames);
		assertArrayEquals(new int[] { 1200, 800, 0, 0, 0 }, again.topScores);
	}

	@Test
	public void twoScoresOfZeroOnANewTableAreBothListedNewestFirst() throws Exception {
		// A new table holds five zeros, and 0 is not below the fifth, so both entries are taken;
		// enterTopScore() moves up past every equal score, so each newer 0 goes in at index 0.
		failAndEnterTopScore(0, "Ala");
		failAndEnterTopScore(0, "Bo");
		assertArrayEquals(new String[] { "Bo", "Ala", "", "", "" }, game.topNames);
		assertArrayEquals(new int[5], game.topScores);
	}

	@Test
	public void topFiveTakesAScoreInItsPlaceOnlyAboveTheFifthAndWithAName() throws Exception {
		String[] names = { "A", "B", "C", "D", "E" };
		// MenuScreen changes the MIDlet's arrays in place, so copying into them sets the table it
		// works on.
		System.arraycopy(names, 0, game.topNames, 0, 5);
		System.arraycopy(new int[] { 500, 400, 300, 200, 100 }, 0, game.topScores, 0, 5);
		MenuScreen screen = new MenuScreen(game);
		game.display.setCurrent(screen);

		screen.setup(false, 350);
		// A name made only of spaces trims to empty: an Alert is shown and the table is left as it
		// was.
		screen.nameField.setString("  ");
		Phone.sync(() -> screen.commandAction(screen.okCommand, screen));
		assertTrue(game.display.getCurrent() instanceof Alert);
		Phone.command(Alert.DISMISS_COMMAND);
		Phone.await("the name entry again", () -> game.display.getCurrent() == screen);
		assertArrayEquals(names, game.topNames);

		// 99 is below the fifth score, 100, so the table stays the same, but the screen still
		// returns to the main menu.
		screen.setup(false, 99);
		screen.nameField.setString("Low");
		Phone.sync(() -> screen.commandAction(screen.okCommand, screen));
		awaitMainMenu();
		assertArrayEquals(names, game.topNames);

		// For 350, k starts at 4, moves up past 200 and 300, and stops below 400, landing at index
		// 2; C and D move down and E drops off.
		screen.setup(false, 350);
		screen.nameField.setString("Mid");
		Phone.sync(() -> screen.commandAction(screen.okCommand, screen));
		assertArrayEquals(new String[] { "A", "B", "Mid", "C", "D" }, game.topNames);
		assertArrayEquals(new int[] { 500, 400, 350, 300, 200 }, game.topScores);
	}

	@Test
	public void submitSendsNameCountryAndScoreToTheScorecard() throws Exception {
		Phone.toSubmitPrompt(canvas, 900);
		// Star answers Yes and opens the country picker, state 10; the keys that follow select the
		// country checked below.
		Phone.press(Canvas.KEY_STAR);
		assertEquals(10, canvas.state);
		Phone.press(Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_NUM8,
				Canvas.KEY_NUM2, Phone.FIRE);
		assertEquals("Bangladesh", game.country);
		enterName("Cy");
		awaitMainMenu();
		List<String[]> scores = server.scores();
		assertEquals(1, scores.size());
		// The server holds one entry with the three values that MenuScreen.run() posts as separate
		// lines.
		assertArrayEquals(new String[] { "Cy", "Bangladesh", "900" }, scores.get(0));
		assertEquals("Cy", game.topNames[0]);
	}

	@Test
	public void globalScorecardListsTheServersScores() throws Exception {
		post("Al\nPeru\n300\n");
		post("Bo\nUnited Arab Emirates\n900\n");
		// The fourth main-menu item opens page 4, where Star shows the Global Scorecard and Pound
		// returns to the main menu.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(4, Phone.field(canvas.menu, "state"));
		Phone.press(Canvas.KEY_STAR);
		assertSame(canvas.scoreScreen, game.display.getCurrent());
		// Each score is listed as one item, highest first, so Bo ranks above Al.
		Phone.await("the list", () -> canvas.scoreScreen.size() == 2);
		assertEquals("1. Bo (United Arab Emirates) 900\n", ((StringItem) canvas.scoreScreen.get(0)).getText());
		assertEquals("2. Al (Peru) 300\n", ((StringItem) canvas.scoreScreen.get(1)).getText());
		Phone.command(canvas.scoreScreen.backCommand);
		assertSame(canvas, game.display.getCurrent());
		Phone.press(Canvas.KEY_POUND);
		assertEquals(0, Phone.field(canvas.menu, "state"));
	}

	@Test
	public void anUnreachableScorecardIsReported() throws Exception {
		server.stop();
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Canvas.KEY_STAR);
		Phone.await("the error", () -> canvas.scoreScreen.size() == 1
				&& ((StringItem) canvas.scoreScreen.get(0)).getText().contains("can't be reached"));

		Phone.command(canvas.scoreScreen.backCommand);
		Phone.press(Canvas.KEY_POUND);
		Phone.toSubmitPrompt(canvas, 700);
		// The submit fails in MenuScreen's thread, but the run still ends at the main menu, and
		// the name is already in the top five because enterTopScore() runs before the request.
		Phone.press(Canvas.KEY_STAR, Phone.FIRE);
		enterName("Di");
		Phone.await("the failure", () -> game.display.getCurrent() instanceof Alert);
		assertTrue(((Alert) game.display.getCurrent()).getString().contains("could not be submitted"));
		assertEquals(1, canvas.state);
		assertEquals("Di", game.topNames[0]);
	}

	/**
	 * Posts a score the way the game does, as three lines in UTF-8, and expects a 200 response.
	 */
	private void post(String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/scores")
				.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
	}
}
