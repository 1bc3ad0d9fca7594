/*
 * Base sprite that holds an armour count, starting at five and lowered by one per decDef call.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Baza extends Sprite {

    private int def;
    private int maxDef = 5;

    public Baza(Image image) {
        super(image);
        def = maxDef;
    }

    public int getDef() {
        return def;
    }

    public void decDef() {
        def--;
    }
}
