/*
 * Runs the game screen: a loop thread advances the rocket, both enemies and the explosion, checks
 * rocket hits, waits and repaints, while key presses aim and launch the rocket. startGame sets
 * positions and score and starts the loop thread. Other classes reach the base, the explosion and
 * the score through public fields via Main.link.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MIDPCanvas extends Canvas implements Runnable {

    private Rocket rocket;
    public Baza baza;
    private MovingEnemy tank;
    private MovingEnemy plane;
    private Image bg, panel, def;
    public Sprite explosion;
    public int score;
    private Thread t;

    public MIDPCanvas() {
        setFullScreenMode(true);
        try {
            rocket = new Rocket(Image.createImage("/rocket.png"), 20, 13);
            baza = new Baza(Image.createImage("/baza.png"));
            // Enemies start off-screen to the right, the tank 240 px and the plane 400 px past the
            // right edge.
            tank = new MovingEnemy(0, getWidth() + 240);
            plane = new MovingEnemy(1, getWidth() + 400);
            bg = Image.createImage("/bg.png");
            panel = Image.createImage("/panel.png");
            def = Image.createImage("/def.png");
            explosion = new Sprite(Image.createImage("/explosion.png"), 60, 44);
            // Each of the six frames shows for two ticks; updateExplosion hides the sprite when it
            // reaches index 11.
            explosion.setFrameSequence(new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5});
            explosion.setFrame(0);
            explosion.setVisible(false);
        } catch (Exception ex) {}
    }

    public void startGame(Display d) {
        rocket.setStartPosition();
        // The base sits at the bottom-left; the tank's y of height minus 27 matches its 27-pixel
        // frame height, so it rests on the bottom.
        baza.setPosition(0, getHeight() - baza.getHeight());
        tank.setStartPosition(getHeight() - 27);
        plane.setStartPosition(getHeight() - 101);
        score = 0;
        d.setCurrent(this);
        t = new Thread(this);
        t.start();
    }

    public void run() {
        while (true) {
            try {
                // The rocket is stepped twice per tick, so it moves and gains gravity at twice the
                // rate of one update call, while each enemy moves 1 px left.
                rocket.update();
                rocket.update();
                tank.update(1);
                plane.update(1);
                updateExplosion();
                checkCollides();
                // The delay drops 1 ms for every two kills, to none from 100 kills on. For example,
                // score 20 gives a 40 ms tick.
                Thread.sleep(Math.max(0, 50 - (score / 2)));
                repaint(0, 0, getWidth(), getHeight());
                // With no armour left, one more repaint shows the game-over text, then a 2 s pause
                // and the MIDlet exits. The loop ends there, so it can't destroy a later start.
                if (baza.getDef() == 0) {
                    repaint(0, 0, getWidth(), getHeight());
                    Thread.sleep(2000);
                    Main.link.destroyApp(true);
                    return;
                }
            } catch (Exception e) {
            }
        }
    }

    public void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(bg, 0, getHeight() - 320, Graphics.TOP | Graphics.LEFT);        
        g.drawImage(panel, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
        g.drawRect(0, 0, getWidth() - 1, 40);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("Броня=", 5, 5, Graphics.TOP | Graphics.LEFT);
        // One armour icon per remaining point, 14 px apart, starting 15 px past the width of the
        // label text.
        for (int i = 0; i < baza.getDef(); i++) {
            g.drawImage(def, 14 * i + Font.getDefaultFont().stringWidth("Броня") + 15, 5, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("Тип Ракет=" + rocket.getTypeL() + "(изм.-4); убито=" + score, 5, 20, Graphics.TOP | Graphics.LEFT);
        rocket.paint(g);
        baza.paint(g);
        tank.paint(g);
        plane.paint(g);
        explosion.paint(g);
        if (baza.getDef() == 0) {
            g.setFont(Font.getDefaultFont());
            g.setColor(255, 0, 0);
            g.drawString("конец игры", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        // Keys 2 and 8 aim, 4 cycles the rocket type, 5 launches.
        if (keyCode == Canvas.KEY_NUM2) {
            rocket.up();
        }
        if (keyCode == Canvas.KEY_NUM8) {
            rocket.down();
        }
        if (keyCode == Canvas.KEY_NUM4) {
            rocket.changeTypeL();
        }
        if (keyCode == Canvas.KEY_NUM5) {
            rocket.start();
        }
    }

    /**
     * Advances one frame per tick while visible; with the 12-entry sequence, a restart at frame 0
     * is hidden after 11 ticks.
     */
    private void updateExplosion() {
        if (explosion.isVisible()) {
            explosion.nextFrame();
            if (explosion.getFrame() == explosion.getFrameSequenceLength() - 1) {
                explosion.setVisible(false);
            }
        }
    }

    private void checkCollides() {
        // The tank is tested first and the plane only if the tank missed, so one rocket damages at
        // most one enemy per tick. Requiring flight keeps a rocket resting at its launch spot from
        // scoring.
        if (tank.collidesWith(rocket) && rocket.getFlight()) {
            tank.decLive();
            // Restart the explosion up and left of the rocket and send the rocket back to launch.
            explosion.setPosition(rocket.getX() - 24, rocket.getY() - 16);
            explosion.setVisible(true);
            explosion.setFrame(0);
            rocket.setStartPosition();
        } else if (plane.collidesWith(rocket) && rocket.getFlight()) {
            plane.decLive();
            explosion.setPosition(rocket.getX() - 24, rocket.getY() - 16);
            explosion.setVisible(true);
            explosion.setFrame(0);
            rocket.setStartPosition();
        }
    }
}
