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
		KissGameCanvas c = canvas;
		c.updateCursor();
		if (c.timeLeft > 0)
			return;
		c.accuracy = c.shotsFired == 0 ? 0 : c.hits * 100 / c.shotsFired;
		c.bonus = c.accuracy * 10;
		c.courseResult = c.levelScore >= TARGETS[c.courseNumber - 1] ? 1 : -1;
		c.totalScore += c.levelScore + c.bonus;
		c.levelScoreTotal += c.levelScore;
		c.accuracyTotal += c.accuracy;
		c.bonusTotal += c.bonus;
		c.frameCounter = 0;
		if (c.courseResult == 1) {
			c.flashImage = c.loadImage("/r/flash.png");
			c.state = 100;
		} else {
			c.state = 101;
		}
	}
}
