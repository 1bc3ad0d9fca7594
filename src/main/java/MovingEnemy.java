/*
 * An enemy that moves left one step per update, respawns at its start x when it leaves the screen,
 * hits the base or loses all life, and paints a red life bar above itself.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MovingEnemy {

    public Sprite sprite;
    private int startX;
    private int maxLive, live;    
    private int def;

    public MovingEnemy(int indexEnemy, int startX) {
        try {
            this.startX = startX;
            switch (indexEnemy) {
                case 0:
                    sprite = new Sprite(Image.createImage("/tank.png"), 50, 27);
                    sprite.setFrameSequence(new int[]{0, 0, 0, 1, 1, 1});
                    live = 100;
                    maxLive = 100;
                    break;
                case 1:
                    sprite = new Sprite(Image.createImage("/plane.png"));
                    live = 150;
                    maxLive = 150;
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void decLive() {
        // Each hit costs 50, so the tank dies on the second hit and the plane on the third; a kill
        // respawns it, adds a point, and only then moves startX 5 px closer for later respawns.
        live -= 50;
        if (live <= 0) {
            setStartPosition(sprite.getY());
            Main.link.midpCanvas.score++;
            startX -= 5;
        }
    }

    public void setStartPosition(int y) {
        sprite.setPosition(startX, y);
        live = maxLive;
    }

    public void update(int x) {
        sprite.nextFrame();
        sprite.move(-x, 0);
        if (sprite.getX() < -sprite.getWidth()) {
            setStartPosition(sprite.getY());
        }
        // Touching the base costs it one armour and respawns the enemy.
        if (sprite.collidesWith(Main.link.midpCanvas.baza, true)) {
            Main.link.midpCanvas.baza.decDef();
            setStartPosition(sprite.getY());
        }
    }

    public boolean collidesWith(Sprite sprite) {
        return this.sprite.collidesWith(sprite, true);
    }

    public void paint(Graphics g) {
        sprite.paint(g);
        g.setColor(255, 0, 0);
        // Bar width is life over three, for example 100 gives 33 px.
        g.fillRect(sprite.getX(), sprite.getY() - 10, live / 3, 10);
    }
}
