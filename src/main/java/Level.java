import javax.microedition.lcdui.Graphics;

/**
 * A course. The canvas builds each as an anonymous subclass that draws it; every frame of play
 * then calls update(), which moves the cursor and, once the time is up, scores the course. Nothing
 * is declared here that would hide a canvas member inside the courses.
 */
abstract class Level {
	// The targets that the course briefings show, for courses 1 to 4.
	private static final int[] TARGETS = { 1500, 2000, 3000, 4000 };

	private final KissGameCanvas canvas;

	Level(KissGameCanvas canvas) {
		this.canvas = canvas;
	}

	abstract void draw(Graphics graphic);

	void update() {
		// The cursor moves on every frame, including the one that ends the course.
		canvas.updateCursor();
		if (canvas.timeLeft > 0)
			return;
		// Accuracy is a whole percent, rounded down, and no shots gives 0 instead of a division by
		// zero. For example, 3 hits in 4 shots give 75, so the bonus is 750.
		canvas.accuracy = canvas.shotsFired == 0 ? 0 : canvas.hits * 100 / canvas.shotsFired;
		canvas.bonus = canvas.accuracy * 10;
		// courseNumber runs from 1 to 4, and a score exactly at the target passes.
		canvas.courseResult = canvas.levelScore >= TARGETS[canvas.courseNumber - 1] ? 1 : -1;
		canvas.totalScore += canvas.levelScore + canvas.bonus;
		canvas.levelScoreTotal += canvas.levelScore;
		canvas.accuracyTotal += canvas.accuracy;
		canvas.bonusTotal += canvas.bonus;
		canvas.frameCounter = 0;
		if (canvas.courseResult == 1) {
			canvas.flashImage = canvas.loadImage("/r/flash.png");
			canvas.state = 100;
		} else {
			canvas.state = 101;
		}
	}
}
