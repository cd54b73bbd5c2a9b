import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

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
        if (GameMidlet.instance == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        }

        // Display.setCurrent takes effect a moment later.
        for (int i = 0; i < 100 && (GameMidlet.screen == null || !GameMidlet.screen.isShown()); i++) {
            Thread.sleep(50);
        }
        return GameMidlet.screen;
    }

    @Test
    public void aStartShowsOneGameScreenAlsoOnResume() throws Exception {
        GameScreen screen = start();
        assertSame(screen, Display.getDisplay(GameMidlet.instance).getCurrent());

        GameMidlet.instance.startApp();
        Thread.sleep(300);
        assertSame(screen, Display.getDisplay(GameMidlet.instance).getCurrent());
    }
}
