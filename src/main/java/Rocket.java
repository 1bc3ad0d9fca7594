/*
 * Player rocket whose frame picks one of three launch angles; start sets velocity from that frame
 * and the type, and update moves it with gravity until it reaches the ground, where it triggers
 * the shared explosion and returns to launch.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Rocket extends Sprite {

    private float speedX, speedY;
    private int typeL;
    private boolean flight = false;

    public Rocket(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
        typeL = 1;
    }

    public void up() {
        // Aiming is locked during flight.
        if (getFrame() > 0 && !flight) {
            prevFrame();
        }
    }

    public void down() {
        if (getFrame() < getFrameSequenceLength() - 1 && !flight) {
            nextFrame();
        }
    }

    public void setStartPosition() {
        setPosition(7, Main.link.midpCanvas.getHeight() - 36);
        flight = false;
    }

    public void changeTypeL() {
        typeL++;
        if (typeL == 4) {
            typeL = 1;
        }
    }

    public int getTypeL() {
        return typeL;
    }

    public boolean getFlight() {
        return flight;
    }

    public void start() {
        if (!flight) {
            flight = true;
            switch (getFrame()) {
                case 0:
                    speedX = 0f;
                    // Speeds scale with type 1 to 3; for example frame 1 with type 2 gives 4 px
                    // right and 6 px up per step.
                    speedY = - 4 * typeL;
                    break;
                case 1:
                    speedX = 2 * typeL;
                    speedY = - 3 * typeL;
                    break;
                case 2:
                    speedX = 3 * typeL;
                    speedY = - 3 * typeL;
                    break;
            }
        }
    }
    
    public void update() {
        if (flight) {
            // Speeds are truncated toward zero: from -4, gravity gives -3.8 next, which moves only
            // 3 px.
            move((int) speedX, (int) speedY);
            speedY += 0.2;
            if (getY() >= Main.link.midpCanvas.getHeight() - getHeight()) {
                flight = false;
                Main.link.midpCanvas.explosion.setPosition(getX() - 30, Main.link.midpCanvas.getHeight() - 44);
                Main.link.midpCanvas.explosion.setFrame(0);
                Main.link.midpCanvas.explosion.setVisible(true);
                setStartPosition();
            }
            // Past the right edge the rocket wraps to x 0.
            if (getX() >= Main.link.midpCanvas.getWidth()){
                setPosition(0, getY());
            }
        }
    }
}
