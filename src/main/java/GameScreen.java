/*
 * Shows a scrollable help screen while music plays, and maps game keys and two commands to
 * scrolling, music and vibration controls. The constructor builds the shared bitmap font once per
 * class, wraps the help text to the screen width, starts the music at the stored volume and
 * registers itself for commands. paint draws the wrapped lines from topLine down on a white
 * background, and keyPressed changes topLine, musicOn or volume before repainting. musicOn and
 * volume hold the state last sent to MusicPlayer.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements CommandListener {

    /**
     * The bitmap font that TextLayout measures and draws with.
     */
    static BitmapFont font;

    // The font holds capitals, digits and signs only.
    private static final String HELP = "~uHELP~d\n\n"
        + "UP: SCROLL THIS TEXT UP ONE LINE.\n"
        + "DOWN: SCROLL THIS TEXT DOWN ONE LINE.\n\n"
        + "FIRE: STOP THE MUSIC, OR START IT AGAIN.\n"
        + "LEFT: LOWER THE VOLUME BY 10.\n"
        + "RIGHT: RAISE THE VOLUME BY 10.\n\n"
        + "VIBRATE: SWITCH VIBRATION ON OR OFF.\n"
        + "EXIT: STOP THE MUSIC AND END THE GAME.";

    final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    final Command vibrateCommand = new Command("Vibrate", Command.SCREEN, 1);

    private TextLayout layout = new TextLayout();
    private Vector lines;
    private int topLine = 0;

    private MusicPlayer music = new MusicPlayer();
    private boolean musicOn = true;
    private int volume = 100;

    GameScreen() {
        // Built once: the constructor sorts the code table in place, so the glyph offsets are
        // summed in the image's order first.
        if (font == null) {
            // Each glyph's offset is the sum of the widths before it, so widths 10, 5, 7 give
            // offsets 0, 10, 15; offsets[0] stays 0 because a new array starts zeroed.
            short[] offsets = new short[GlyphTables.widthTable.length];

            for (int i = 1; i < offsets.length; i++) {
                offsets[i] = (short) (offsets[i-1] + GlyphTables.widthTable[i-1]);
            }

            try {
                font = new BitmapFont(Image.createImage("/font.png"), GlyphTables.codeTable,
                                      offsets, GlyphTables.widthTable, offsets.length, true);
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        layout.font = Font.getDefaultFont();
        // Lines are broken against the canvas width as it is when the constructor runs.
        lines = layout.wrap(HELP, getWidth());

        MusicPlayer.setVolume(volume);
        music.play();

        addCommand(exitCommand);
        addCommand(vibrateCommand);
        setCommandListener(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        layout.drawLines(lines, topLine, 0, 0, getWidth(), getHeight(), g);
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // The last two entries of lines are wrap's summaries, not text.
        int lastTop = lines.size() - 2 - getHeight() / font.getHeight();

        // lastTop is zero or negative when all text fits, so DOWN is then ignored; with 16 entries
        // (14 text lines) and 10 rows it is 4, the last top line that still fills the view.
        if (action == UP && topLine > 0) {
            topLine--;
        } else if (action == DOWN && topLine < lastTop) {
            topLine++;
        } else if (action == FIRE) {
            if (musicOn) {
                MusicPlayer.stop();
            } else {
                music.play();
            }
            // The flag is flipped after the call, so it records whether music is now playing.
            musicOn = !musicOn;
        } else if (action == LEFT || action == RIGHT) {
            // Each press moves by 10 and the result is clamped to 0..100, so LEFT at 0 stays 0 and
            // RIGHT at 100 stays 100.
            volume = Math.max(0, Math.min(100, volume + (action == LEFT ? -10 : 10)));
            MusicPlayer.setVolume(volume);
        }

        // Every key repaints, even one with no game action.
        repaint();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            GameMidlet.quit();
        } else if (c == vibrateCommand) {
            MusicPlayer.vibrateEnabled = !MusicPlayer.vibrateEnabled;
            MusicPlayer.vibrate(150);
        }
    }
}
