import javax.microedition.lcdui.Graphics;

/**
 * The canvas's menu screens: the main menu with its text pages, and the pause menu. The canvas
 * builds them as anonymous subclasses, so nothing is declared here that would hide its members.
 */
abstract class Menu {
	/**
	 * State 0 is the main menu, which MenuScreen returns to.
	 */
	abstract void setState(int newState);

	abstract void draw(Graphics graphic);

	abstract void onKey(int key);
}
