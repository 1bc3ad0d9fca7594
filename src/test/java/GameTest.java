/*
 * Runs the game for real and checks it from outside. Private state (the rocket, the two enemies,
 * the loop thread, the rocket's speeds, enemy life) is read by reflection from the same objects
 * the game loop moves, so each read sees live values. Anything that the loop changes over time is
 * checked through waitFor, which polls until a deadline. Teardown drains the base's armour so the
 * loop ends before the next setUp starts a new MIDlet.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts the MIDlet in MicroEmulator's headless emulator, as the phone would, and plays
 * it through MIDPCanvas's keys while the game loop runs beside the test.
 */
public class GameTest {

    private MIDPCanvas canvas;
    private Rocket rocket;
    private MovingEnemy tank, plane;

    @Before
    public void startMIDlet() throws Exception {
        // The arguments pick the large device, in-memory record stores and the system class
        // loader, with Main as the MIDlet class; the static Main.link read below is then the
        // test's own class.
        Headless.main(new String[]{"--device", "org/microemu/device/large/device.xml",
            "--rms", "memory", "--appclassloader", "system", "Main"});
        canvas = Main.link.midpCanvas;
        // These casts fail at once if the canvas field holds another type.
        rocket = (Rocket) field(canvas, "rocket");
        tank = (MovingEnemy) field(canvas, "tank");
        plane = (MovingEnemy) field(canvas, "plane");
    }

    /** Ends the game through its own game over, so that its loop is gone before the next start. */
    @After
    public void endGame() throws Exception {
        runOutOfArmour();
        // join gives up silently after 5 s, so a loop that does not stop cannot hang the suite.
        loop().join(5000);
    }

    @Test
    public void startShowsTheCanvasWithAFreshGame() throws Exception {
        // The display may switch to the canvas a little after start, hence the poll rather than a
        // direct check.
        waitFor(() -> Main.link.d.getCurrent() == canvas, 2000);
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals(0, canvas.score);
        assertEquals(5, canvas.baza.getDef());
        assertOnLauncher();

        // A pause and a resume, as when the phone takes a call, go on with the same game.
        canvas.score = 3;
        Thread loop = loop();
        MIDletBridge.getMIDletAccess(Main.link).pauseApp();
        MIDletBridge.getMIDletAccess(Main.link).startApp();
        assertEquals(3, canvas.score);
        // Same Thread object means resume did not start a second loop.
        assertSame(loop, loop());
        assertSame(canvas, Main.link.d.getCurrent());
    }

    @Test
    public void keys2And8AimBetweenFrames0And2WhileOnTheLauncher() {
        // Frame 0 is the top of the range: key 2 there leaves it at 0, and two 8s from 1 stop at
        // 2.
        press(Canvas.KEY_NUM2);
        assertEquals(0, rocket.getFrame());
        press(Canvas.KEY_NUM8);
        assertEquals(1, rocket.getFrame());
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM8);
        assertEquals(2, rocket.getFrame());
        press(Canvas.KEY_NUM2);
        assertEquals(1, rocket.getFrame());
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM8);
        assertEquals(1, rocket.getFrame());
    }

    @Test
    public void key4CyclesTheRocketType() {
        // Starting from type 1, each 4 steps 1 to 2 to 3 and back to 1.
        for (int type : new int[]{2, 3, 1}) {
            press(Canvas.KEY_NUM4);
            assertEquals(type, rocket.getTypeL());
        }
    }

    @Test
    public void key5FiresAtTheSpeedOfFrameAndTypeUnderGravity() throws Exception {
        press(Canvas.KEY_NUM5);
        assertTrue(rocket.getFlight());
        // Frame 0 is straight up: no sideways speed, and a negative y speed because screen y grows
        // downward.
        assertEquals(0f, field(rocket, "speedX"));
        assertTrue((Float) field(rocket, "speedY") < -3f);
        // Fired straight up, it comes down on the launcher's x: the blast shows there.
        waitFor(this::landed, 10000);
        // On a landing the blast sits 30 left of the launcher's x 7 and 44 above the bottom; a hit
        // uses 24 instead.
        assertEquals(7 - 30, canvas.explosion.getX());
        assertEquals(320 - 44, canvas.explosion.getY());
        assertTrue(canvas.explosion.isVisible());
        assertOnLauncher();
        // The next shot waits for the blast to clear.
        waitFor(() -> !canvas.explosion.isVisible(), 2000);

        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        // Frame 1 with type 1 gives speedX 2; frame 2 with type 2 gives 6.
        assertEquals(2f, field(rocket, "speedX"));
        waitFor(this::landed, 10000);

        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM5);
        assertEquals(6f, field(rocket, "speedX"));
        assertTrue((Float) field(rocket, "speedY") <= -5f);
        // A second press in flight does not fire again with the new type.
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM5);
        assertEquals(6f, field(rocket, "speedX"));

        // Seen in flight: the highest point, and an x that fell back to the left edge.
        int[] top = {rocket.getY()}, lastX = {rocket.getX()};
        boolean[] wrapped = {false};
        waitFor(() -> {
            int x = rocket.getX();
            // A wrap is an x that drops and ends at 6 or less.
            wrapped[0] |= x < lastX[0] && x <= 6;
            lastX[0] = x;
            top[0] = Math.min(top[0], rocket.getY());
            return !rocket.getFlight();
        }, 10000);
        assertTrue("past the right edge it comes back at x 0", wrapped[0]);
        // 284 is the launcher's y (320 - 36); any smaller y means the rocket rose.
        assertTrue(top[0] < 284);
    }

    @Test
    public void enemiesAdvanceComeBackAndCostArmourAtTheBase() throws Exception {
        int tankX = tank.sprite.getX();
        waitFor(() -> tank.sprite.getX() < tankX - 2, 2000);

        // Placed just off the left edge; the test then expects it beyond x 500, right of the
        // 240-wide screen.
        plane.sprite.setPosition(-plane.sprite.getWidth(), plane.sprite.getY());
        waitFor(() -> plane.sprite.getX() > 500, 2000);

        // Put next to the base, the tank costs one armour (5 to 4) and is sent back beyond x 400.
        tank.sprite.setPosition(45, tank.sprite.getY());
        waitFor(() -> canvas.baza.getDef() == 4, 2000);
        assertTrue(tank.sprite.getX() > 400);
    }

    @Test
    public void rocketHitsCostLifeAndKillsScore() throws Exception {
        // A rocket on the launcher hits nothing.
        tank.sprite.setPosition(7, 270);
        waitFor(() -> tank.sprite.getX() <= 3, 2000);
        assertEquals(100, field(tank, "live"));

        // Two presses take the type from 1 to 3.
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM4);
        int tankStart = (Integer) field(tank, "startX");
        tank.sprite.setPosition(20, 150);
        fireAt(tank);
        // One type-3 hit takes 50 of the tank's 100.
        assertEquals(50, field(tank, "live"));
        assertEquals(7 - 24, canvas.explosion.getX());
        assertTrue(canvas.explosion.isVisible());
        assertOnLauncher();
        fireAt(tank);
        assertEquals(1, canvas.score);
        assertTrue(tank.sprite.getX() > 400);
        // Each tank kill moves its start 5 to the left.
        assertEquals(tankStart - 5, field(tank, "startX"));

        for (int hit = 1; hit <= 3; hit++) {
            plane.sprite.setPosition(20, 150);
            fireAt(plane);
            // The plane needs three type-3 hits before the score rises from 1 to 2.
            assertEquals(hit < 3 ? 1 : 2, canvas.score);
        }
    }

    @Test
    public void noArmourShowsGameOverThenDestroysTheMIDletAndEndsTheLoop() throws Exception {
        long start = System.currentTimeMillis();
        // Past 100 kills the tick has no delay left, and the game still ends.
        canvas.score = 102;
        runOutOfArmour();
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        int[] text = new int[100 * 16];
        // Reads a 100x16 block at (70, 162) with scan length 100, where the game-over text is
        // drawn.
        screen.getRGB(text, 0, 100, 70, 162, 100, 16);
        boolean red = false;
        for (int rgb : text) {
            // The mask drops alpha, so only pure red counts.
            red |= (rgb & 0xffffff) == 0xff0000;
        }
        assertTrue("конец игры", red);

        loop().join(5000);
        assertFalse(loop().isAlive());
        // The game-over screen stays about two seconds before the MIDlet is destroyed.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertNotSame(Main.link, MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Needs the rocket on the launcher and the enemy already in its path; fails if the landing
     * leaves the enemy's life unchanged.
     */
    private void fireAt(MovingEnemy enemy) throws Exception {
        int live = (Integer) field(enemy, "live");
        press(Canvas.KEY_NUM5);
        waitFor(() -> !rocket.getFlight(), 3000);
        assertNotEquals(live, field(enemy, "live"));
    }

    /** Landing clears flight first, then shows the blast and puts the rocket back on the launcher. */
    private boolean landed() {
        return !rocket.getFlight() && rocket.getY() == 320 - 36;
    }

    private void assertOnLauncher() {
        assertFalse(rocket.getFlight());
        assertEquals(7, rocket.getX());
        assertEquals(320 - 36, rocket.getY());
    }

    private void runOutOfArmour() {
        // Does nothing when armour is already 0, so teardown after the game-over test is harmless.
        while (canvas.baza.getDef() > 0) {
            canvas.baza.decDef();
        }
    }

    private void press(int key) {
        canvas.keyPressed(key);
    }

    private Thread loop() throws Exception {
        return (Thread) field(canvas, "t");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, and
        // throws if the name is absent.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void waitFor(BooleanSupplier state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!state.getAsBoolean()) {
            // The state is tested before the deadline, so a state already true passes even with a
            // zero wait.
            assertTrue("waited " + millis + " ms", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }
}
