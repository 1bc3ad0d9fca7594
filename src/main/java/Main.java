import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

    public Display d;
    public MIDPCanvas midpCanvas;
    public static Main link;
    private Player p;
    private boolean started;

    public Main() {
        // The static link lets the canvas, rocket and enemies reach this MIDlet and its canvas.
        link = this;
        d = Display.getDisplay(this);
        midpCanvas = new MIDPCanvas();
        InputStream is = getClass().getResourceAsStream("/game.mid");
        try {
            p = Manager.createPlayer(is, "audio/midi");
            p.realize();
            p.prefetch();
            // A loop count of -1 repeats the music until the player stops.
            p.setLoopCount(-1);
            p.start();
        } catch (Exception e) {}
    }

    public void startApp() {
        // The first call resets positions and score and starts the loop thread; a resume after a
        // pause goes on with the same game and starts the music again.
        if (started) {
            try {
                p.start();
            } catch (Exception e) {}
            return;
        }
        started = true;
        midpCanvas.startGame(d);
    }

    public void pauseApp() {
        try {
            p.stop();
        } catch (Exception e) {}
    }

    public void destroyApp(boolean unconditional) {
        if (p != null) {
            p.close();
        }
        notifyDestroyed();
    }
}
