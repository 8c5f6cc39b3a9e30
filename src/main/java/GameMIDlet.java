import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It shows the game canvas and holds the top five scores, which MenuScreen saves to the
 * record store read here when the game starts.
 */
public final class GameMIDlet extends MIDlet {
	static final String TOP_SCORE_STORE = "TopScore";

	Display display;
	KissGameCanvas canvas;
	String[] topNames = { "", "", "", "", "" };
	int[] topScores = new int[5];
	// The country picked for the Global Scorecard.
	String country;

	public GameMIDlet() {
		display = Display.getDisplay(this);
		try {
			// The store is created if it is absent, so the first run finds no record and keeps
			// five empty names and zero scores.
			RecordStore store = RecordStore.openRecordStore(TOP_SCORE_STORE, true);
			if (store.getNumRecords() > 0) {
				// Record 1 holds all five entries, each a name then a score, in the order
				// enterTopScore writes them.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int k = 0; k < 5; k++) {
					topNames[k] = in.readUTF();
					topScores[k] = in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	protected void startApp() {
		// startApp runs again after a pause, so only the first call builds the canvas and starts
		// its thread.
		if (canvas == null) {
			canvas = new KissGameCanvas(this);
			display.setCurrent(canvas);
			canvas.startThread();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	final void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}
}
