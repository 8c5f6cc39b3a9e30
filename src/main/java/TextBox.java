import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap-font text. A font image holds the printable ASCII characters, space to tilde, in one row
 * of equal cells; each character is cut out of it with a clip. A TextBox also word-wraps a text
 * into a dialog of lines.
 */
final class TextBox {
	static final int CHAR_WIDTH = 5;
	static final int CHAR_HEIGHT = 7;
	static final int LINE_HEIGHT = 9;

	private final int height;
	final Vector lines = new Vector();

	// The width is set by the line length that setText() is given.
	TextBox(int width, int height) {
		this.height = height;
	}

	/** Draws one line of text centred on x, with its top at y. */
	static void drawText(Graphics g, String text, int x, int y, Image font) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Left edge for centring. For example, 4 characters are 20 pixels wide and start 10 to the
		// left of x.
		int left = x - text.length() * CHAR_WIDTH / 2;
		for (int i = 0; i < text.length(); i++) {
			// Index of the cell in the font row: space is 0 and tilde is 94.
			int cell = text.charAt(i) - ' ';
			// Characters outside the font show as '?'.
			if (cell < 0 || cell > '~' - ' ')
				cell = '?' - ' ';
			int charX = left + i * CHAR_WIDTH;
			// Limits drawing to one cell, intersected with the caller's clip so nothing lands
			// outside it.
			g.setClip(charX, y, CHAR_WIDTH, CHAR_HEIGHT);
			g.clipRect(clipX, clipY, clipWidth, clipHeight);
			// Shifts the whole font image left so the chosen cell falls on charX.
			g.drawImage(font, charX - cell * CHAR_WIDTH, y, Graphics.TOP | Graphics.LEFT);
		}
		// Restores the caller's clip.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/** Word-wraps text into lines of at most lineLength characters; longer words are cut. */
	void setText(String text, int lineLength) {
		lines.removeAllElements();
		String line = "";
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0)
				end = text.length();
			String word = text.substring(start, end);
			start = end + 1;
			// Runs of spaces make empty words, which are skipped, so "&  earn" becomes "& earn".
			if (word.length() == 0)
				continue;
			if (line.length() > 0 && line.length() + 1 + word.length() > lineLength) {
				lines.addElement(line);
				line = "";
			}
			line = line.length() == 0 ? word : line + " " + word;
			// A word longer than a line is cut into full-length pieces. For example, 27 characters
			// at 20 give a line of 20, and 7 carry over to start the next line.
			while (line.length() > lineLength) {
				lines.addElement(line.substring(0, lineLength));
				line = line.substring(lineLength);
			}
		}
		if (line.length() > 0)
			lines.addElement(line);
	}

	/** Draws the lines left-aligned from (x, y) down, as far as the box's height allows. */
	void draw(Graphics g, int x, int y, Image font) {
		// A line is drawn only if its bottom, y + (i + 1) * 9, fits within the height.
		for (int i = 0; i < lines.size() && y + (i + 1) * LINE_HEIGHT <= height; i++) {
			String line = (String) lines.elementAt(i);
			// drawText centres the text, so x is moved by half the line's width to keep the left
			// edge at x.
			drawText(g, line, x + line.length() * CHAR_WIDTH / 2, y + i * LINE_HEIGHT, font);
		}
	}
}
