// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: a MIDP Canvas in
// full-screen mode, the one thing the game asks of it.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		// Only sets full-screen mode; unlike Nokia's class, addCommand does not throw here.
		setFullScreenMode(true);
	}
}
