import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The font as GameScreen builds it from GlyphTables, where M is 10 pixels wide and 1 is 5, and
 * the placeholder strip draws every glyph as a black cell 12 pixels high.
 */
public class BitmapFontTest {

    @Test
    public void widthsFollowTheSortedCodesAndSkipMissingCodesAndEscapes() throws Exception {
        GameMidletTest.start();
        BitmapFont font = GameScreen.font;

        // One pixel of spacing between the glyphs and none after the last.
        assertEquals(10 + 1 + 5, font.stringWidth("M1"));
        // Lower case a is not in the font and adds no width.
        assertEquals(font.stringWidth("M1"), font.stringWidth("Ma1"));
        assertEquals(font.stringWidth("M1"), font.stringWidth("M\\W1"));
    }

    @Test
    public void drawStringFillsEachCellLeavesTheSpacingAndReturnsThePen() throws Exception {
        GameMidletTest.start();
        Image image = Image.createImage(40, 20);

        // The returned pen also passes the spacing after the last glyph: 2 + (10 + 1) + (5 + 1).
        assertEquals(2 + 11 + 6, GameScreen.font.drawString(image.getGraphics(), 2, 3, "M1"));
        assertTrue(GameMidletTest.ink(image, 2, 3));
        assertTrue(GameMidletTest.ink(image, 11, 14));
        assertFalse(GameMidletTest.ink(image, 12, 8));
        assertTrue(GameMidletTest.ink(image, 13, 8));
        assertFalse(GameMidletTest.ink(image, 18, 8));
        assertFalse(GameMidletTest.ink(image, 11, 15));
    }
}
