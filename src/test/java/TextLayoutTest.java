/*
 * Checks TextLayout's wrapping, drawing and string helpers against the glyph cells described
 * below, and the help screen that GameScreen paints. Each test gets a fresh TextLayout from
 * layout, which first starts the MIDlet so the font is built and the host runs, then sets the
 * default Font. wrap returns the text lines followed by two summary entries of space-led numbers,
 * one per text line; joined brackets every entry so a whole result compares as one string. drawn
 * renders into an image twice as tall as the view, so ink below the view would show rows drawn
 * past its bottom.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Glyphs of the program's font draw as black cells 12 pixels high: A is 7 pixels wide, a space 5,
 * with one pixel of spacing after each.
 */
public class TextLayoutTest {

    private static TextLayout layout() throws Exception {
        GameMidletTest.start();
        TextLayout layout = new TextLayout();
        layout.font = Font.getDefaultFont();
        return layout;
    }

    private static String joined(Vector lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append('[').append(lines.elementAt(i)).append(']');
        }
        return text.toString();
    }

    /**
     * Draws the wrapped text from the top line into a view 100 pixels wide and two rows high.
     */
    private static Image drawn(TextLayout layout, String text, int topLine) {
        Image image = Image.createImage(100, 48);
        layout.drawLines(layout.wrap(text, 100), topLine, 0, 0, 100, 24, image.getGraphics());
        return image;
    }

    @Test
    public void screenShowsTheWrappedHelpFromTheTopWithItsHeadingUnderlined() throws Exception {
        GameScreen screen = GameMidletTest.start();
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        // paint draws into an off-screen image the size of the canvas so its pixels can be read
        // back.
        screen.paint(image.getGraphics());

        // HELP is 30 pixels wide; its markup is not drawn.
        assertTrue(GameMidletTest.ink(image, 0, 0));
        assertFalse(GameMidletTest.ink(image, 30, 0));
        // The underline crosses the spacing column after H.
        assertTrue(GameMidletTest.ink(image, 7, Font.getDefaultFont().getHeight()));
        // A blank line, then the first help line.
        assertFalse(GameMidletTest.ink(image, 40, 18));
        assertTrue(GameMidletTest.ink(image, 0, 24));
    }

    @Test
    public void wrapBreaksBeforeAWordThatPassesTheWidthAndEndsWithSummaries() throws Exception {
        // Three text lines give three numbers in each summary; the marked line's second summary
        // holds the width of its markup.
        assertEquals("[AA ][BB ][CC DD][ 0 0 1][ 0 0 0]", joined(layout().wrap("AA BB CC DD", 40)));

        Vector lines = layout().wrap("~uAA~d BB", 100);
        int markup = GameScreen.font.stringWidth("~u") + GameScreen.font.stringWidth("~d");
        assertEquals("[~uAA~d BB][ 1][ " + markup + "]", joined(lines));
    }

    @Test(timeout = 10000)
    public void wrapBreaksAtNewlinesStripsPageTagsKeepsOtherTagsAndGivesNoLinesForNoText() throws Exception {
        // The page tag is removed from the line, leaving BB CC, and its summaries still count two
        // lines.
        assertEquals("[AA][BB CC][ 0 1][ 0 0]", joined(layout().wrap("AA\nBB ~p[001]CC", 100)));
        // A trailing newline adds no empty line after AA.
        assertEquals("[AA][ 0][ 0]", joined(layout().wrap("AA\n", 100)));
        assertEquals("[~xAA][ 0][ 0]", joined(layout().wrap("~xAA", 100)));
        // No text gives no lines, only two empty summaries.
        assertEquals("[][]", joined(layout().wrap("", 100)));
    }

    @Test
    public void drawLinesDrawsFromTheTopLineNoMoreRowsThanFit() throws Exception {
        Image image = drawn(layout(), "A\nAA\nAAA\nAAAA", 1);

        assertTrue(GameMidletTest.ink(image, 14, 0));
        assertFalse(GameMidletTest.ink(image, 15, 0));
        assertTrue(GameMidletTest.ink(image, 22, 12));
        assertFalse(GameMidletTest.ink(image, 23, 12));
        assertFalse(GameMidletTest.ink(image, 0, 24));

        // A text shorter than the view is drawn from its first line.
        image = drawn(layout(), "AA", 1);
        assertTrue(GameMidletTest.ink(image, 14, 0));
        assertFalse(GameMidletTest.ink(image, 15, 0));
        // An empty text draws nothing at all.
        assertFalse(GameMidletTest.ink(drawn(layout(), "", 0), 0, 0));
    }

    @Test
    public void drawLinesCentresWhenCenteredAndUnderlinesMarkedWords() throws Exception {
        TextLayout layout = layout();
        layout.centered = true;
        Image image = drawn(layout, "A", 0);

        // (100 - 7) / 2
        assertFalse(GameMidletTest.ink(image, 45, 0));
        // So the single A covers x 46 to 52.
        assertTrue(GameMidletTest.ink(image, 46, 0));
        assertTrue(GameMidletTest.ink(image, 52, 0));
        assertFalse(GameMidletTest.ink(image, 53, 0));

        image = drawn(layout(), "~uAA~d A", 0);
        int underline = Font.getDefaultFont().getHeight();
        // The underline runs only under the marked AA, so it is inked at x 7 but not at x 20 under
        // the following space.
        assertTrue(GameMidletTest.ink(image, 7, underline));
        assertFalse(GameMidletTest.ink(image, 20, underline));
    }

    @Test
    public void parseFieldReadsEachFieldAndReplaceNReplacesAtMostNOutsideReplacements() {
        assertEquals(12, TextLayout.parseField(" 3 12 7", 1));
        assertEquals(7, TextLayout.parseField(" 3 12 7", 2));

        TextLayout.scratch = new StringBuffer();
        // With a limit of 1 only the first X becomes XX; with 2 the second X is replaced as well,
        // while the X just inserted is skipped, giving XAX as XXAXX rather than more Xs.
        assertEquals("XXAX", TextLayout.replaceN(1, "XAX", "X", "XX"));
        assertEquals("XXAXX", TextLayout.replaceN(2, "XAX", "X", "XX"));
    }
}
