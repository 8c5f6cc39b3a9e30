import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs the real GameMIDlet in MicroEmulator's headless mode and presses the phone's keys. */
final class Phone {
	/**
	 * Key codes the emulated device sends for fire, the arrows and the soft keys.
	 */
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** Starts the game in a new emulator, whose scorecard address is the one given. */
	static GameMIDlet start(String scoreUrl) throws Exception {
		File jad = File.createTempFile("kissgame", ".jad");
		jad.deleteOnExit();
		try (FileWriter out = new FileWriter(jad)) {
			// The JAD names the MIDlet and supplies the Score-URL that GameMIDlet reads through
			// getAppProperty.
			out.write("MIDlet-Name: Kiss\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\nMIDlet-1: Kiss, , GameMIDlet\n"
					+ "Score-URL: " + scoreUrl + "\n");
		}
		// Record stores are kept in memory, so each new emulator starts with an empty top-score
		// table.
		Headless.main(new String[] { "--quiet", "--usesystemclassloader", "--rms", "memory", "GameMIDlet",
				"--propertiesjad", jad.getPath() });
		return game();
	}

	/** Starts the game and waits for its main menu. */
	static KissGameCanvas toMainMenu(String scoreUrl) throws Exception {
		KissGameCanvas canvas = start(scoreUrl).canvas;
		await("the main menu", () -> canvas.state == 1);
		return canvas;
	}

	/** From the main menu: Start Game, past the intro and the briefing, into play. */
	static void play(KissGameCanvas canvas) throws InterruptedException {
		press(FIRE, FIRE, FIRE);
		await("play", () -> canvas.state == 3);
	}

	/** Ends the course being played with this level score and waits for the result screen. */
	static void endCourse(KissGameCanvas canvas, int levelScore) throws InterruptedException {
		sync(() -> {
			canvas.levelScore = levelScore;
			canvas.timeLeft = 0;
		});
		await("the result screen", () -> canvas.state == 5 && canvas.frameCounter == 24);
	}

	/** Plays course 1 to a fail with this score and goes on to the submit prompt. */
	static void toSubmitPrompt(KissGameCanvas canvas, int levelScore) throws InterruptedException {
		play(canvas);
		endCourse(canvas, levelScore);
		press(FIRE);
		await("the failed screen", () -> canvas.state == 7 && canvas.frameCounter == 5);
		press(FIRE);
		await("the submit prompt", () -> canvas.state == 6);
	}

	/** Ends the running game and starts it again in the same emulator, whose record stores stay. */
	static GameMIDlet restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return game();
	}

	static GameMIDlet game() {
		return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	static void press(int... keys) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int key : keys) {
			// Each key is pressed and released, then synced so it is handled before the next key.
			display.keyPressed(key);
			display.keyReleased(key);
			sync();
		}
	}

	static void hold(int key) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		// Syncs so the press is handled before the caller checks the game.
		sync();
	}

	static void release(int key) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		sync();
	}

	/** Chooses a command of the screen shown, as its soft key does. */
	static void command(Command command) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		sync(() -> display.commandAction(command, display.getCurrent()));
	}

	/** Runs the action on the event thread, between two frames, and waits for it or the game's end. */
	static void sync(Runnable action) throws InterruptedException {
		// Once the game has ended there is no event thread to wait on.
		if (!(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet))
			return;
		GameMIDlet game = game();
		CountDownLatch done = new CountDownLatch(1);
		// callSerially queues the action behind the events already pending, so earlier keys are
		// handled first.
		game.display.callSerially(() -> {
			action.run();
			done.countDown();
		});
		// Also returns if the game exits meanwhile, since the latch might then never count down.
		await("the event thread", () -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != game);
	}

	static void sync() throws InterruptedException {
		sync(() -> {
		});
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 20 seconds, then fails with a message saying what it waited
		// for.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** A field of one of the canvas's anonymous menus. */
	static Object field(Object menu, String name) throws ReflectiveOperationException {
		// getDeclaredField sees only fields declared in the anonymous class itself, not in Menu or
		// Level.
		Field field = menu.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(menu);
	}
}
