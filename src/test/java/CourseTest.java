/*
 * Drives one headless emulator per test through play using Phone's key presses, and checks the
 * canvas's fields after each step. The tests cover the way from the main menu into a course,
 * aiming and firing, kisses that score and cost, the pause menu, and course ends, whose numbers
 * follow the scoring in Level.update(). Fields are set through Phone.sync, so the changes land on
 * the event thread between frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class CourseTest {
	/**
	 * The scorecard address handed to the emulator; no test in this class starts a server or
	 * submits a score.
	 */
	private static final String NO_SERVER = "http://localhost:9/scores";

	@Test
	public void playACourseFromTheMainMenu() throws Exception {
		KissGameCanvas canvas = Phone.toMainMenu(NO_SERVER);
		Phone.press(Phone.FIRE);
		// Fire on the main menu's first item opens the menu page with state 30 instead of starting
		// play.
		assertEquals(30, Phone.field(canvas.menu, "state"));
		// On this page and on the briefing, key 8 changes levelScore (to 2 here, to 1 there), and
		// key 2 is pressed before each Fire.
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(2, canvas.levelScore);
		Phone.press(Canvas.KEY_NUM2, Phone.FIRE);
		assertEquals(4, canvas.state);
		assertEquals(1, canvas.courseNumber);
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(1, canvas.levelScore);
		Phone.press(Canvas.KEY_NUM2, Phone.FIRE);
		Phone.await("play", () -> canvas.state == 3);
		// Play starts with levelScore cleared, six lives and a timeLeft above 75 and at most 80;
		// the range allows for ticks counted before this read.
		assertEquals(0, canvas.levelScore);
		assertEquals(6, canvas.lives);
		int startTime = canvas.timeLeft;
		assertTrue(startTime > 75 && startTime <= 80);

		int x = canvas.cursorX;
		Phone.hold(Canvas.KEY_NUM6);
		Phone.await("the cursor to move right", () -> canvas.cursorX > x);
		Phone.release(Canvas.KEY_NUM6);
		int y = canvas.cursorY;
		Phone.hold(Canvas.KEY_NUM2);
		Phone.await("the cursor to move up", () -> canvas.cursorY < y);
		Phone.release(Canvas.KEY_NUM2);

		// Each press of 5 fires one shot and spends one life: 6 becomes 4 and shotsFired becomes
		// 2.
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		assertEquals(4, canvas.lives);
		assertEquals(2, canvas.shotsFired);
		Phone.press(Canvas.KEY_NUM0);
		Phone.await("the reload", () -> canvas.lives == 6 && !canvas.reloading);
		Phone.await("the timer", () -> canvas.timeLeft < startTime);
	}

	@Test
	public void kissingAGoodTargetScoresAndAnOtherCosts() throws Exception {
		KissGameCanvas canvas = Phone.toMainMenu(NO_SERVER);
		Phone.play(canvas);
		// Course 1: actor 0 in slot 0, drawn at 42,60 under the cursor; actor 1 in slot 1, away.
		Phone.sync(() -> {
			canvas.cursorX = 42;
			canvas.cursorY = 60;
			// Only index 1 differs between this actor and the one set below: with 2 a kiss adds
			// 100, with 5 it takes 75 off.
			canvas.actorStates[0] = new int[] { 40, 2, 0, 0, 0 };
			canvas.actorStates[1] = new int[] { 40, 2, 0, 1, 0 };
		});
		Phone.hold(Canvas.KEY_NUM5);
		Phone.await("the kiss", () -> canvas.levelScore == 100);
		Phone.release(Canvas.KEY_NUM5);
		assertEquals(1, canvas.hits);
		// A good kiss counts one hit and sets the actor's first value below zero.
		assertTrue(canvas.actorStates[0][0] < 0);

		Phone.sync(() -> canvas.actorStates[0] = new int[] { 40, 5, 0, 0, 0 });
		Phone.hold(Canvas.KEY_NUM5);
		// 100 - 75 = 25; the wrong kiss adds to shotsFired but not to hits.
		Phone.await("the wrong kiss", () -> canvas.levelScore == 25);
		Phone.release(Canvas.KEY_NUM5);
		assertEquals(1, canvas.hits);
		assertEquals(2, canvas.shotsFired);
	}

	@Test
	public void courseOneSlotThreeCostsOnlyWhileItsActorIsDrawn() throws Exception {
		KissGameCanvas canvas = Phone.toMainMenu(NO_SERVER);
		Phone.play(canvas);
		// Actor 0 hidden in slot 3, under the cursor; actor 1 drawn in slot 1, away, counts the frames.
		int slot3X = (Integer) Phone.field(canvas.level, "slot3X");
		Phone.sync(() -> {
			canvas.cursorX = slot3X;
			canvas.cursorY = 11;
			canvas.actorStates[0] = new int[] { -4, 0, 0, 3, 0 };
			canvas.actorStates[1] = new int[] { 1000, 0, 0, 1, 0 };
		});
		Phone.hold(Canvas.KEY_NUM5);
		// Falling below 994 means at least seven frames passed with the key held and nothing
		// charged.
		Phone.await("six frames", () -> canvas.actorStates[1][0] < 994);
		Phone.release(Canvas.KEY_NUM5);
		assertEquals(0, canvas.levelScore);

		// Once the actor is drawn, the same held kiss costs 75, taking the score below zero.
		Phone.sync(() -> canvas.actorStates[0] = new int[] { 40, 1, 0, 3, 0 });
		Phone.hold(Canvas.KEY_NUM5);
		Phone.await("the wrong kiss", () -> canvas.levelScore == -75);
		int frame = canvas.actorStates[1][0];
		// Six more frames with the key still held leave the score at -75, so a held key does not
		// repeat the charge.
		Phone.await("six more frames", () -> canvas.actorStates[1][0] < frame - 6);
		Phone.release(Canvas.KEY_NUM5);
		assertEquals(-75, canvas.levelScore);
	}

	@Test
	public void pauseAndThePauseMenu() throws Exception {
		KissGameCanvas canvas = Phone.toMainMenu(NO_SERVER);
		Phone.play(canvas);
		// The right soft key toggles pause; timeLeft is sampled after a short sleep and must stay
		// the same for 1.5 s.
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(canvas.paused);
		Thread.sleep(100);
		int time = canvas.timeLeft;
		Thread.sleep(1500);
		assertEquals(time, canvas.timeLeft);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(canvas.paused);

		// The left soft key opens the pause menu, menu state 99; Fire on its first item resumes
		// play unpaused.
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, canvas.state);
		assertEquals(99, Phone.field(canvas.menu, "state"));
		Phone.press(Phone.FIRE);
		assertEquals(3, canvas.state);
		assertFalse(canvas.paused);

		Phone.sync(() -> canvas.levelScore = 300);
		// The second item restarts the course from its briefing with levelScore cleared; play then
		// starts again with six lives and a fresh timer.
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		assertEquals(4, canvas.state);
		assertEquals(0, canvas.levelScore);
		Phone.press(Phone.FIRE);
		Phone.await("play again", () -> canvas.state == 3);
		assertEquals(6, canvas.lives);
		assertTrue(canvas.timeLeft > 75);

		Phone.sync(() -> canvas.totalScore = 500);
		// The third item quits to the main menu, clearing totalScore and dropping the course
		// object.
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(1, canvas.state);
		assertEquals(0, Phone.field(canvas.menu, "state"));
		assertEquals(0, canvas.totalScore);
		assertNull(canvas.level);

		Phone.play(canvas);
		GameMIDlet game = Phone.game();
		// Up from the first item wraps to the last, which exits the MIDlet.
		Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
		Phone.await("the game to end", () -> MIDletBridge.getCurrentMIDlet() != game);
	}

	@Test
	public void courseEndPassesAtTheTargetAndFailsBelowIt() throws Exception {
		KissGameCanvas canvas = Phone.toMainMenu(NO_SERVER);
		Phone.play(canvas);
		// Course 1's target is 1500 and a score equal to it passes; timeLeft 0 makes the next
		// update() score the course.
		Phone.sync(() -> {
			canvas.levelScore = 1500;
			canvas.timeLeft = 0;
		});
		Phone.await("the pass flash", () -> canvas.state == 100);
		assertNotNull(canvas.flashImage);
		// With no shots fired, accuracy and bonus are 0, so totalScore is just 1500.
		Phone.await("the result screen", () -> canvas.state == 5 && canvas.frameCounter == 24);
		assertEquals(1, canvas.courseResult);
		assertEquals(0, canvas.accuracy);
		assertEquals(0, canvas.bonus);
		assertEquals(1500, canvas.totalScore);
		Phone.press(Phone.FIRE);
		assertEquals(4, canvas.state);
		assertEquals(2, canvas.courseNumber);

		// Course 2: 4 shots, 3 of them hits, and one point short of its target of 2000.
		Phone.press(Phone.FIRE);
		Phone.await("course 2", () -> canvas.state == 3);
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		// Four shots and 3 hits give accuracy 3 * 100 / 4 = 75 and bonus 750, so totalScore is
		// 1500 + 1999 + 750.
		Phone.sync(() -> canvas.hits = 3);
		Phone.endCourse(canvas, 1999);
		assertEquals(-1, canvas.courseResult);
		assertEquals(75, canvas.accuracy);
		assertTrue(canvas.bonus > 0);
		assertEquals(1500 + 1999 + canvas.bonus, canvas.totalScore);
		assertEquals(1500 + 1999, canvas.levelScoreTotal);
		assertEquals(75, canvas.accuracyTotal);
		// After a fail, Fire shows state 7; after frameCounter reaches 5, the next Fire reaches
		// the submit prompt, state 6.
		Phone.press(Phone.FIRE);
		assertEquals(7, canvas.state);
		Phone.await("the failed screen to settle", () -> canvas.frameCounter == 5);
		Phone.press(Phone.FIRE);
		assertEquals(6, canvas.state);
	}

	@Test
	public void passingAllFourCoursesShowsTheTotalsAndTheEnd() throws Exception {
		KissGameCanvas canvas = Phone.toMainMenu(NO_SERVER);
		Phone.play(canvas);
		// Scoring exactly each target passes with no shots, so both totals come to 1500 + 2000 +
		// 3000 + 4000 = 10500.
		int[] targets = { 1500, 2000, 3000, 4000 };
		for (int course = 1; course <= 4; course++) {
			assertEquals(course, canvas.courseNumber);
			Phone.endCourse(canvas, targets[course - 1]);
			assertEquals(1, canvas.courseResult);
			Phone.press(Phone.FIRE);
			if (course < 4) {
				Phone.press(Phone.FIRE);
				Phone.await("the next course", () -> canvas.state == 3);
			}
		}
		// After the fourth pass, Fire shows state 11; key 1 opens menu page 6, whose dialog is
		// checked, and key 1 again leads to the submit prompt.
		assertEquals(11, canvas.state);
		assertEquals(10500, canvas.levelScoreTotal);
		assertEquals(10500, canvas.totalScore);
		Phone.press(Canvas.KEY_NUM1);
		assertEquals(1, canvas.state);
		assertEquals(6, Phone.field(canvas.menu, "state"));
		assertEquals("Congratulation!All", canvas.dialogBox.lines.elementAt(0));
		assertEquals("Mission", canvas.dialogBox.lines.elementAt(1));
		assertEquals("Completed!Thanks For", canvas.dialogBox.lines.elementAt(2));
		Phone.press(Canvas.KEY_NUM1);
		assertEquals(6, canvas.state);
	}
}
