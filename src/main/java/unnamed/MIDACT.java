/*
 * MIDlet entry point that creates the GameCanvas and keeps itself in a static field so exitApp and
 * openUrl can reach it. startApp shows and starts the canvas. destroyApp stops the game loop flag
 * and notifies the platform.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDACT extends MIDlet {
    public GameCanvas gameCanvas;
    public static MIDACT instance;

    public MIDACT() {
        this.gameCanvas = new GameCanvas();
        instance = this;
    }

    protected final void startApp() {
        Display.getDisplay(this).setCurrent(this.gameCanvas);
        this.gameCanvas.start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
        instance.notifyDestroyed();
        instance = null;
    }

    protected static final void exitApp() {
        instance.destroyApp(true);
    }

    /**
     * Hands url to the platform and then destroys the MIDlet. If the platform cannot handle it,
     * the error is printed and the app keeps running.
     */
    public static final void openUrl(String url) {
        try {
            instance.platformRequest(url);
            instance.destroyApp(true);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }

    }
}
