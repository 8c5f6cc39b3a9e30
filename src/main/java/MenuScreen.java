import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Name entry at the end of a run. OK puts the score in the top five and saves them, sends it to
 * the Global Scorecard when the player chose to submit, then returns to the main menu.
 */
final class MenuScreen extends Form implements CommandListener, Runnable {
	private final GameMIDlet midlet;
	/**
	 * The name can be at most ten characters.
	 */
	final TextField nameField = new TextField("Your name", "", 10, TextField.ANY);
	final Command okCommand = new Command("OK", Command.OK, 1);
	private boolean submit;
	private int score;
	private String name;

	MenuScreen(GameMIDlet midlet) {
		super("Top Score");
		this.midlet = midlet;
		append(nameField);
		addCommand(okCommand);
		setCommandListener(this);
	}

	void setup(boolean submit, int score) {
		this.submit = submit;
		this.score = score;
		// Clears the name left from the previous run.
		nameField.setString("");
	}

	public void commandAction(Command command, Displayable displayable) {
		// A name of only spaces counts as empty, so the alert returns to this form and nothing is
		// saved.
		name = nameField.getString().trim();
		if (name.length() == 0) {
			midlet.display.setCurrent(new Alert(null, "Please enter your name", null, AlertType.INFO), this);
			return;
		}
		enterTopScore();
		// The POST runs on its own thread so the command handler isn't blocked, and run() shows
		// the menu when it is done.
		if (submit)
			new Thread(this).start();
		else
			showMenu(null);
	}

	/** Sends the name, country and score to the scorecard server, off the key handler. */
	public void run() {
		Alert failed = null;
		try {
			HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL"));
			try {
				connection.setRequestMethod(HttpConnection.POST);
				OutputStream out = connection.openOutputStream();
				// The body is the name, the country and the score, each followed by a newline, in
				// UTF-8.
				out.write((name + "\n" + midlet.country + "\n" + score + "\n").getBytes("UTF-8"));
				out.close();
				// Any status other than 200 counts as a failure and shows the alert.
				if (connection.getResponseCode() != HttpConnection.HTTP_OK)
					throw new IOException("HTTP " + connection.getResponseCode());
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			failed = new Alert(null, "Your score could not be submitted", null, AlertType.ERROR);
		}
		showMenu(failed);
	}

	/** A score not below the fifth takes its place above the scores it equals, and the five are saved. */
	private void enterTopScore() {
		String[] names = midlet.topNames;
		int[] scores = midlet.topScores;
		// A score equal to the fifth still enters, and the old fifth drops off.
		if (score < scores[4])
			return;
		int k = 4;
		// The loop stops below the last score that is greater, so a tie goes above the older
		// entries. For example, 350 in 500, 400, 300, 200, 100 gives k = 2.
		while (k > 0 && score >= scores[k - 1])
			k--;
		// Moves the entries from k down one place, and the fifth falls off.
		for (int i = 4; i > k; i--) {
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		names[k] = name;
		scores[k] = score;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 5; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(GameMIDlet.TOP_SCORE_STORE, true);
			// The first save adds the record, and later saves overwrite record 1, which the
			// constructor reads.
			if (store.getNumRecords() == 0)
				store.addRecord(record, 0, record.length);
			else
				store.setRecord(1, record, 0, record.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** Ends the run and shows the main menu, after the alert if one is given. */
	private void showMenu(Alert alert) {
		KissGameCanvas canvas = midlet.canvas;
		// Clears the run's totals so the next game starts from zero.
		canvas.totalScore = canvas.levelScoreTotal = canvas.accuracyTotal = canvas.bonusTotal = 0;
		canvas.menu.setState(0);
		canvas.state = 1;
		if (alert == null)
			midlet.display.setCurrent(canvas);
		else
			midlet.display.setCurrent(alert, canvas);
	}
}
