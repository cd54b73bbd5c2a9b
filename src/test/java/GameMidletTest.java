/*
 * Drives the MIDlet through MicroEmulator's headless host to check the help screen's start, music,
 * volume, vibration, scrolling and quit behaviour. Each test calls start, which launches the host
 * only while GameMidlet.instance is null and then waits for the screen, so all tests share one
 * running MIDlet and its static state. Private fields of MusicPlayer and GameScreen are read by
 * reflection. start and ink are also used by the other test classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The MIDlet runs once in the test JVM and quitting ends its Display, so tests that read the
 * Display sort by name before the quit test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletTest {

    /**
     * Starts the MIDlet as MicroEmulator does, once for all tests, and returns its screen.
     */
    static GameScreen start() throws Exception {
        // The instance check keeps a later call, from this class or another, from launching a
        // second host.
        if (GameMidlet.instance == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        }

        // Display.setCurrent takes effect a moment later.
        for (int i = 0; i < 100 && (GameMidlet.screen == null || !GameMidlet.screen.isShown()); i++) {
            Thread.sleep(50);
        }
        // After at most 100 waits of 50 ms, about five seconds, the screen is returned even if it
        // is not yet shown, or null if none was set.
        return GameMidlet.screen;
    }

    /**
     * Whether the pixel at x, y of the image is drawn, not the white of a new image.
     */
    static boolean ink(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so any colour other than white counts as ink whatever its
        // transparency.
        return (rgb[0] & 0xFFFFFF) != 0xFFFFFF;
    }

    @Test
    public void aStartShowsOneGameScreenAlsoOnResume() throws Exception {
        GameScreen screen = start();
        assertSame(screen, Display.getDisplay(GameMidlet.instance).getCurrent());

        // Calling startApp again acts as a resume; the pause lets any setCurrent it makes take
        // effect before the Display is read again.
        GameMidlet.instance.startApp();
        Thread.sleep(300);
        assertSame(screen, Display.getDisplay(GameMidlet.instance).getCurrent());
    }

    /**
     * field.get(null) reads the value without an instance, so this works for static fields only.
     */
    private static Object musicField(String name) throws Exception {
        Field field = MusicPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void bMusicPlaysTheTrackAndFireStopsAndRestartsIt() throws Exception {
        GameScreen screen = start();
        // The player is kept before the key presses so its state can still be checked after the
        // screen replaces it.
        Player player = (Player) musicField("player");
        assertEquals(Player.STARTED, player.getState());

        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        assertNotEquals(Player.STARTED, player.getState());

        // The second FIRE leaves a new player started in the field while the first one ends
        // CLOSED, so restarting does not reuse the stopped player.
        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        assertEquals(Player.STARTED, ((Player) musicField("player")).getState());
        assertEquals(Player.CLOSED, player.getState());
    }

    @Test
    public void cLeftAndRightStepTheVolumeWithinZeroAndHundred() throws Exception {
        GameScreen screen = start();
        int left = screen.getKeyCode(Canvas.LEFT);
        int right = screen.getKeyCode(Canvas.RIGHT);

        // Volume starts at 100 and no earlier test changes it, so one LEFT gives 90; ten more
        // would reach -10 and are clamped at 0, and eleven RIGHT presses pass 100 and stop there.
        screen.keyPressed(left);
        assertEquals(90, musicField("volume"));
        for (int i = 0; i < 10; i++) {
            screen.keyPressed(left);
        }
        assertEquals(0, musicField("volume"));
        for (int i = 0; i < 11; i++) {
            screen.keyPressed(right);
        }
        assertEquals(100, musicField("volume"));
    }

    @Test
    public void dVibrateCommandSwitchesTheOption() throws Exception {
        GameScreen screen = start();
        // Comparing with the value before the command makes the test hold whichever way earlier
        // tests left the flag.
        boolean enabled = MusicPlayer.vibrateEnabled;
        screen.commandAction(screen.vibrateCommand, screen);
        assertEquals(!enabled, MusicPlayer.vibrateEnabled);
    }

    @Test
    public void eUpAndDownStopAtTheFirstAndLastPage() throws Exception {
        GameScreen screen = start();
        Field topLine = GameScreen.class.getDeclaredField("topLine");
        Field lines = GameScreen.class.getDeclaredField("lines");
        topLine.setAccessible(true);
        lines.setAccessible(true);
        // wrap ends the lines with its two summaries.
        int textLines = ((Vector) lines.get(screen)).size() - 2;
        // rows counts the whole font-height rows on the screen, the same figure keyPressed uses
        // for its last top line.
        int rows = screen.getHeight() / GameScreen.font.getHeight();

        screen.keyPressed(screen.getKeyCode(Canvas.UP));
        assertEquals(0, topLine.get(screen));
        // As many DOWN presses as there are text lines are enough to reach the last top line; with
        // 14 text lines and 10 rows topLine stops at 4.
        for (int i = 0; i < textLines; i++) {
            screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        }
        assertEquals(textLines - rows, topLine.get(screen));
        for (int i = 0; i < textLines; i++) {
            screen.keyPressed(screen.getKeyCode(Canvas.UP));
        }
        assertEquals(0, topLine.get(screen));
    }

    @Test
    public void zQuitStopsTheMusicAndExitEndsTheMidlet() throws Exception {
        GameScreen screen = start();
        Player player = (Player) musicField("player");
        // destroyApp is called directly to check that quitting stops the player, before the Exit
        // command ends the MIDlet through GameMidlet.quit.
        GameMidlet.instance.destroyApp(true);
        assertNotEquals(Player.STARTED, player.getState());

        // The host closes the players of a MIDlet that has ended.
        screen.commandAction(screen.exitCommand, screen);
        assertEquals(Player.CLOSED, player.getState());
    }
}
