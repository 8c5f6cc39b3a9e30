import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The Global Scorecard: fetches the scores from the scorecard server and lists them. Back shows
 * the game again.
 */
final class ScoreScreen extends Form implements CommandListener, Runnable {
	private final GameMIDlet midlet;
	final Command backCommand = new Command("Back", Command.BACK, 1);

	ScoreScreen(GameMIDlet midlet) {
		super("Global Scorecard");
		this.midlet = midlet;
		addCommand(backCommand);
		setCommandListener(this);
	}

	/** Starts fetching the list, off the key handler. */
	void refresh() {
		// Drops the previous list or error before the new request.
		deleteAll();
		append("Connecting...");
		new Thread(this).start();
	}

	/** The server answers a line a score, highest first: name, country and score split by tabs. */
	public void run() {
		String text;
		try {
			HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL"));
			try {
				InputStream in = connection.openInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				for (int b = in.read(); b >= 0; b = in.read())
					bytes.write(b);
				in.close();
				// A status other than 200 is shown the same way as an unreachable server.
				text = connection.getResponseCode() == HttpConnection.HTTP_OK ? new String(bytes.toByteArray(), "UTF-8") : null;
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			text = null;
		}
		deleteAll();
		if (text == null) {
			append("The Global Scorecard can't be reached.");
			return;
		}
		int rank = 1;
		// The rank goes up once per line, and a trailing newline ends the loop without an empty
		// entry.
		for (int start = 0; start < text.length(); rank++) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end);
			start = end + 1;
			// Each line needs two tabs: the name comes before the first, the country sits between
			// them, and the score comes after the second.
			int nameEnd = line.indexOf('\t');
			int countryEnd = line.indexOf('\t', nameEnd + 1);
			append(rank + ". " + line.substring(0, nameEnd) + " (" + line.substring(nameEnd + 1, countryEnd) + ") "
					+ line.substring(countryEnd + 1) + "\n");
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		// Back returns to the canvas, with its menu state unchanged.
		midlet.display.setCurrent(midlet.canvas);
	}
}
