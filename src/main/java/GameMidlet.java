/*
 * startApp creates the game screen on its first call only and shows it; quit stops the music and
 * then ends the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet { 
    /**
     * Set in the constructor so that other classes can reach the Display.
     */
    public static GameMidlet instance; 

    static GameScreen screen = null;

    public GameMidlet() {
        instance = this;
    }

    public void startApp() {

        if (screen == null) {
            screen = new GameScreen();
        }

	Display.getDisplay(GameMidlet.instance).setCurrent(screen);
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {
        MusicPlayer.stop();
    }

    static void quit() {
        GameMidlet.instance.destroyApp(true);
        GameMidlet.instance.notifyDestroyed();
    }
}
