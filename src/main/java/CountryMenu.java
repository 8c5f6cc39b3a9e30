import javax.microedition.lcdui.Graphics;

/**
 * The country picker of the Global Scorecard, built by the canvas as an anonymous subclass.
 */
abstract class CountryMenu {
	/**
	 * Draws the picker with the graphics the canvas passes in.
	 */
	abstract void draw(Graphics g);

	/**
	 * Receives each key code the canvas passes on to the picker.
	 */
	abstract void onKey(int key);
}
