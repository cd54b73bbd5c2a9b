/*
 * Lays out and draws text with inline markup tags, taking every glyph from GameScreen.font. wrap
 * turns a string into a Vector of lines followed by two summary strings: one lists each line's
 * space count and the other each line's width taken up by tags. drawLines reads that Vector back
 * and can centre each line by its visible width, while drawColoredLine draws a line tag by tag and
 * colorStack carries the current colour from one line to the next. wrap appends to the shared
 * buffers and to the lines Vector, so reset must run before each new text. parseField and replaceN
 * are static string helpers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout {
    /**
     * Holds the text read since the last emitted line, including the break character that ended
     * each piece.
     */
    private StringBuffer lineBuf = new StringBuffer();
    /**
     * Space counts, one per emitted line and each preceded by a space, as in " 2 0 3"; parseField
     * reads this format.
     */
    private StringBuffer spaceCounts = new StringBuffer();
    /**
     * Uses the same format as spaceCounts but holds the width of the tags in each line.
     */
    private StringBuffer widthBuf = new StringBuffer();
    private StringBuffer tempBuf = new StringBuffer();
    /**
     * Shared by every instance and used by replaceN; each constructor call replaces it with a new
     * buffer.
     */
    public static StringBuffer scratch;

    public Vector segments;
    private int linesPerPage;

    public Font font;
    private Font boldFont;


    private int maxWidth;

    /**
     * Holds one colour per wrapped-line index, stored as decimal strings.
     */
    private Vector colorStack;
    /**
     * The colour in force after the last tag drawn, carried over to the next line's slot.
     */
    private int lastColor;

    private boolean drawMarkup = true;
    public boolean centered;

    private Vector lines;
    /**
     * Each emitted line adds one entry here and one to lineFlags, so both grow in step with the
     * lines.
     */
    private Vector flags;
    private Vector lineFlags;
    private boolean pendingFlag = false;


    public int spacing;
    public String lastLine;

    public TextLayout() {
        // font starts as null and must be assigned before wrap or an underline is drawn, since
        // both call methods on it.
        font = null;
        drawMarkup = true;
        lines = new Vector();
        segments = new Vector();
        colorStack = new Vector();
        spacing = 4;
        flags = new Vector();
        lineFlags = new Vector();
        scratch = new StringBuffer();

        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public final void reset() {
        scratch.setLength(0);
        colorStack.setSize(0);

        lines.setSize(0);
        segments.setSize(0);
        lineBuf.setLength(0);
        spaceCounts.setLength(0);
        widthBuf.setLength(0);
        tempBuf.setLength(0);
    }

    /**
     * Returns the number stored after the given space in a space-separated list.
     */
    public static int parseField(String sInput, int field) {

        int i;
        int j = 0;
        int k = 0;
        int l = 0;

        // Each pass moves j to the space k found and k to the space after it. After field + 1
        // passes, the number lies between j and k, or runs to the end when k is -1. The input is
        // expected to have the leading space that wrap writes: for " 3 0 2", field 1 gives j = 2
        // and k = 4 and returns 0, and field 2 returns 2.
        while (l <= field) {
            j = sInput.indexOf(" ", k);
            k = sInput.indexOf(" ", j + 1);
            l++;
        }

        if (k != -1) {
            i = Integer.parseInt(sInput.substring(j + 1, k));
        } else {
            i = Integer.parseInt(sInput.substring(j + 1, sInput.length()));
        }
        
        return i;
    }

    /**
     * Replaces nb occurrences of sFind from the left. Each search resumes after the inserted text,
     * so a replacement that contains sFind is not matched again. For example, replaceN(2,
     * "a-b-c-d", "-", "+") gives "a+b+c-d".
     */
    public static String replaceN(int nb, String sContains, String sFind, String sReplaceWith) {
        System.out.println("nahrada 1");
        String result = sContains;
        int replaceLen = sReplaceWith.length();
        int findLen = sFind.length();
        System.out.println("nahrada 2");
        int index = 0;

        // A match at position 0 is passed over when sFind == " " holds, which is a reference test,
        // so a leading space is kept.
        if ((index = sContains.indexOf(sFind)) == 0 && sFind == " ") {
            index = sContains.indexOf(sFind, index + 1);
        }

        scratch.setLength(0);

        System.out.println("nahrada 3");
        System.out.println("nb: " + nb);
        if (index != -1) {
            for (int n = 0; n < nb; n++) {
                System.out.println("nahrada 3.0");
                String head = result.substring(0, index);
                System.out.println("nahrada 3.1");
                String tail = result.substring(index + findLen, result.length());
                System.out.println("nahrada 3.2");
                result = scratch.append(head).append(sReplaceWith).append(tail).toString();
                System.out.println("nahrada 3.3");
                index = result.indexOf(sFind, index + replaceLen);
                System.out.println("nahrada 3.4");
                scratch.setLength(0);
                System.out.println("nahrada 3.5");
            }
        }

        System.out.println("nahrada 4");

        return result;
    }

    /**
     * Draws the text, then a line at the font height divided by scale below y: scale 1 puts it at
     * the bottom for ~u and 2 puts it halfway down for ~l. The height comes from the layout's font
     * and the length from GameScreen.font.
     */
    private void drawUnderline(String text, int x, int y, int scale, Graphics g) {
        drawText(text, x, y, g);
        g.drawLine(x, y+(font.getHeight()/scale), x + (GameScreen.font.stringWidth(text)), y+(font.getHeight()/scale));
    }

    private static void drawText(String text, int x, int y, Graphics g){
        GameScreen.font.drawString(g, x, y, text);
    }


    /**
     * Breaks the text into lines; the last two entries of the result hold the
     * space counts and the markup widths of the lines.
     */
    public final Vector wrap(String line, int width) {

        font.getHeight();
        maxWidth = width;

        int length = line.length();
        int pos = 0;
        int segmentStart = 0;
        int breakPos = 0;
        int spaces = 0;
        int lastBreak = 0;
        int lineSpaces = 0;
        int lineMarkup = 0;
        int markupWidth = 0;
        int newline = 0;

        // Tags stay in the text, so their drawn widths are measured here and later subtracted to
        // get the visible width of a line.
        int boldWidth = GameScreen.font.stringWidth("~b");
        int underlineWidth = GameScreen.font.stringWidth("~u");
        int defaultWidth = GameScreen.font.stringWidth("~d");
        int strikeWidth = GameScreen.font.stringWidth("~l");
        int colorWidth = GameScreen.font.stringWidth("~c");

        lineBuf.setLength(0);

        // An empty input adds no lines, only the two trailing summary entries that drawLines
        // expects.
        if (length != 0) {

            // Each pass takes the text up to the next space or newline, whichever comes first,
            // adds it to lineBuf, and then decides whether lineBuf still fits.
            while (pos < length) {
                int newlineIdx = line.indexOf('\n', pos);
                int spaceIdx = line.indexOf(' ', pos);

                if (newlineIdx == -1 && spaceIdx == -1) {
                    breakPos = length;
                } else if (newlineIdx != -1 && spaceIdx != -1) {
                    // newline marks that this piece ends at '\n', which ends the line as soon as
                    // it fits; spaces counts the spaces taken into lineBuf.
                    if (newlineIdx < spaceIdx) {
                        breakPos = newlineIdx;
                        newline = 1;
                    }

                    if (newlineIdx > spaceIdx) {
                        breakPos = spaceIdx;
                        ++spaces;
                    }
                }

                if (newlineIdx != -1 && spaceIdx == -1) {
                    breakPos = newlineIdx;
                    newline = 1;
                }

                if (newlineIdx == -1 && spaceIdx != -1) {
                    breakPos = spaceIdx;
                    ++spaces;
                }

                // At the end of the text there is no break character to keep; otherwise the space
                // or newline stays in lineBuf.
                if (newlineIdx == -1 && spaceIdx == -1) {
                    lineBuf.append(line.substring(segmentStart, breakPos));
                } else {
                    lineBuf.append(line.substring(segmentStart, breakPos + 1));
                }

                // The tag width is recomputed over the whole of lineBuf on each pass, since tags
                // from earlier pieces are still in it.
                markupWidth = 0;
                int tagPos = 0;

                // sum up the width of the markup tags, which are not drawn
                while (lineBuf.toString().indexOf("~", tagPos) != -1) {
                    tagPos = lineBuf.toString().indexOf("~", tagPos);
                    char tag = lineBuf.toString().charAt(tagPos + 1);
                    
                    if (tagPos != -1) {
                        switch (tag) {

                            case 'b':
                                markupWidth += boldWidth;
                                ++tagPos;
                                continue;

                            case 'u':
                                markupWidth += underlineWidth;
                                ++tagPos;
                                continue;

                            case 'd':
                                markupWidth += defaultWidth;
                                ++tagPos;
                                continue;

                            case 'l':
                                markupWidth += strikeWidth;
                                ++tagPos;
                                continue;

                            case 'c':
                                // A colour tag is followed by eight characters, with the six hex
                                // digits in the middle, that are not drawn either.
                                String colorCode = lineBuf.toString().substring(tagPos + 2, tagPos + 10);
                                markupWidth += colorWidth + GameScreen.font.stringWidth(colorCode);
                                ++tagPos;
                                continue;

                            case 'p':
                                newline = 0;
                                pendingFlag = false;

                                // Characters 3 to 5 after the '~' must form a number or parseInt
                                // throws NumberFormatException; the value is discarded.
                                String argument = lineBuf.toString().substring(tagPos + 3, tagPos + 6);
                                Integer.parseInt(argument);

                                // remove every seven character ~p tag from the buffer
                                String text = lineBuf.toString();
                                int searchPos = 0;
                                int copyFrom = 0;
                                tempBuf.setLength(0);

                                while (text.indexOf('~', searchPos) != -1) {
                                    searchPos = text.indexOf('~', searchPos);
                                    char tagChar = text.charAt(searchPos + 1);
                                    ++searchPos;

                                    switch (tagChar) {

                                        case 'p':
                                            // searchPos now points at 'p': the text up to the '~'
                                            // is kept, and copying resumes seven characters after
                                            // the '~'.
                                            tempBuf.append(text.substring(copyFrom, searchPos - 1));
                                            copyFrom = searchPos + 6;

                                            break;
                                    }
                                }

                                if (copyFrom < text.length()) {
                                    tempBuf.append(text.substring(copyFrom, text.length()));
                                }

                                String stripped = tempBuf.toString();

                                lineBuf.setLength(0);
                                lineBuf.append(stripped);

                                tagPos++;
                                continue;

                            default:
                                ++tagPos;
                        }

                    }
                }

                // A line over the limit that holds only one word is not broken further. Once a
                // trailing space is discounted, spaces is 0 for a single word, which is then
                // emitted whole even though it is too wide.
                if (GameScreen.font.stringWidth(lineBuf.toString()) - markupWidth > width && (spaces == 0 || spaces == 1)) {
                    if (lineBuf.toString().charAt(lineBuf.toString().length()-1) == ' ') {
                        spaces--;
                    }

                    if (spaces == 0) {
                        lines.addElement(lineBuf.toString());
                        spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                        widthBuf.append(" ").append(Integer.toString(lineMarkup));

                        if (pendingFlag) {
                            lineFlags.addElement(Integer.toString(1));
                            flags.addElement(Integer.toString(0));
                        } else {
                            lineFlags.addElement(Integer.toString(0));
                            flags.addElement(Integer.toString(0));
                        }

                        pendingFlag = false;
                        lineBuf.setLength(0);
                        spaces = 0;
                    }
                }

                // The piece fits, so it becomes the candidate line. Its space count is reduced for
                // a leading space, which is dropped when more text follows, and for a trailing
                // space, which stays.
                if (GameScreen.font.stringWidth(lineBuf.toString()) - markupWidth <= width) {
                    lastLine = lineBuf.toString();
                    lineSpaces = spaces;
                    lineMarkup = markupWidth;

                    if (lastLine.length() > 1 && lastLine.charAt(0) == ' ') {
                        lastLine = lastLine.substring(1, lastLine.length());
                        --lineSpaces;
                    }

                    if (lastLine.length() != 0 && lastLine.charAt(lastLine.length()-1) == ' ') {
                        --lineSpaces;
                    }

                    // A newline ends the line at once: the '\n' is cut off and the line is
                    // recorded with 0 spaces and 0 tag width, so a buffer holding only "\n"
                    // becomes an empty entry.
                    if (newline != 0) {

                        if (lastLine.length()-1 == 0) {
                            lastLine = " ";
                        }

                        lastLine = lastLine.substring(0, lastLine.length()-1);

                        lines.addElement(lastLine);

                        if (pendingFlag) {
                            lineFlags.addElement(Integer.toString(1));
                            flags.addElement(Integer.toString(0));
                        } else {
                            lineFlags.addElement(Integer.toString(0));
                            flags.addElement(Integer.toString(0));
                        }

                        pendingFlag = false;

                        spaceCounts.append(" ").append(Integer.toString(0));
                        widthBuf.append(" ").append(Integer.toString(0));

                        newline = 0;
                        lineBuf.setLength(0);
                        spaces = 0;
                    }
                    
                    // lastBreak remembers where the last fitting piece ended, so scanning can
                    // restart there after an overflow.
                    lastBreak = breakPos;
                    segmentStart = breakPos + 1;
                    pos = breakPos + 1;
                } else {
                    // On overflow, the last candidate that fitted is emitted and scanning restarts
                    // just after its break, so the piece that overflowed begins the next line. If
                    // "aa " fits and "aa bb " does not, "aa " is emitted and the next pass reads
                    // "bb " again.
                    lines.addElement(lastLine);
                    spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                    widthBuf.append(" ").append(Integer.toString(lineMarkup));

                    if (pendingFlag) {
                        lineFlags.addElement(Integer.toString(1));
                        flags.addElement(Integer.toString(0));
                    } else {
                        lineFlags.addElement(Integer.toString(0));
                        flags.addElement(Integer.toString(0));
                    }

                    pendingFlag = false;
                    lineBuf.setLength(0);
                    spaces = 0;
                    segmentStart = lastBreak + 1;
                    pos = lastBreak + 1;
                }
            }

            // Text left over at the end is emitted as the last candidate, with its own space count
            // and the tag width of the final pass.
            if (lineBuf.length() > 0) {
                lines.addElement(lastLine);

                if (pendingFlag) {
                    lineFlags.addElement(Integer.toString(1));
                    flags.addElement(Integer.toString(0));
                } else {
                    lineFlags.addElement(Integer.toString(0));
                    flags.addElement(Integer.toString(0));
                }

                pendingFlag = false;

                if (lastLine.length() != 0 && lastLine.charAt(lastLine.length()-1) == ' ') {
                    --spaces;
                }

                spaceCounts.append(" ").append(Integer.toString(spaces));
                widthBuf.append(" ").append(Integer.toString(markupWidth));
                lineBuf.setLength(0);
            }
        }

        // Exactly two summary strings follow the lines; drawLines takes the last one as the tag
        // widths and counts the lines as the size minus two.
        lines.addElement(spaceCounts.toString());
        lines.addElement(widthBuf.toString());

        return lines;
    }

    /**
     * Draws the text before the first tag, then each tagged run in its style up to the next '~' or
     * the end of the line, moving offsetX on by each run's width.
     */
    private void drawColoredLine(String line, int x, int y, int color, int row, int topLine, Graphics g) {

        int offsetX = 0;
        char tag = ' ';

        int originalColor = g.getColor();

        lastLine = line;

        if (line.length() != 0) {
            int tagPos = lastLine.indexOf("~");
            int tagEnd = lastLine.indexOf("~", tagPos + 1);
            // colorStack keeps one colour per slot, row plus topLine, so a colour set by a tag on
            // one line carries to the next.
            int slot = row + topLine;
            // The first call seeds slot 0 with the Graphics colour found on entry.
            if (colorStack.size() == 0) {
                colorStack.addElement(Integer.toString(originalColor));
                lastColor = originalColor;
            }
            // A line reached for the first time inherits the colour left by the last tag drawn.
            if (colorStack.size() == slot) {
                colorStack.addElement(Integer.toString(lastColor));
            }
            if (colorStack.size() >= slot) {
                g.setColor(Integer.parseInt(colorStack.elementAt(slot).toString()));
            }
            if (tagPos != -1) {

                if (tagEnd == -1) {
                    tagEnd = lastLine.length();
                }

                String prefix = lastLine.substring(0, tagPos);
                tag = lastLine.charAt(tagPos + 1);
                offsetX = GameScreen.font.stringWidth(prefix);
                drawText(prefix, x, y, g);
            } else {
                // With no tag, the whole line is drawn at once; tag stays ' ', which no case
                // matches, so the loop below only looks for a next tag and then ends.
                tagPos = 0;
                drawText(line, x, y, g);
            }
            while (tagPos != -1) {
                switch (tag) {
                    case 'b': { //bold

                        String segment = lastLine.substring(tagPos + 2, tagEnd);
                        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                        g.setFont(boldFont);
                        drawText(segment, x + offsetX, y, g);
                        offsetX += GameScreen.font.stringWidth(segment);
                        break;
                    }

                    case 'u': { //underline

                        String segment = lastLine.substring(tagPos + 2, tagEnd);
                        drawUnderline(segment, x + offsetX, y, 1, g);
                        offsetX += GameScreen.font.stringWidth(segment);
                        break;
                    }

                    case 'l': { //line through the middle of the text

                        String segment = lastLine.substring(tagPos + 2, tagEnd);
                        drawUnderline(segment, x + offsetX, y, 2, g);
                        offsetX += GameScreen.font.stringWidth(segment);
                        break;
                    }

                    case 'p': {

                        String argument = lastLine.substring(tagPos + 3, tagPos + 6);
                        Integer.parseInt(argument);
                        break;
                    }

                    case 'd': { //default colour

                        String segment = lastLine.substring(tagPos + 2, tagEnd);
                        g.setColor(originalColor);
                        g.setFont(font);
                        drawText(segment, x + offsetX, y, g);
                        offsetX += GameScreen.font.stringWidth(segment);
                        lastColor = originalColor;
                        break;
                    }

                    case 'c': { //colour

                        // hex colour code after the tag
                        int rgb = Integer.parseInt(lastLine.substring(tagPos + 2, tagEnd).substring(1, 7), 16);

                        // For a '~c' at index 0, the hex digits parsed above are characters 3 to
                        // 8, and the drawn text starts at index 10.
                        String segment = lastLine.substring(tagPos + 10, tagEnd);
                        g.setColor(rgb);
                        drawText(segment, x + offsetX, y, g);
                        offsetX += GameScreen.font.stringWidth(segment);
                        lastColor = rgb;
                        break;
                    }
                }
                // When no '~' remains, tagPos is -1 and charAt reads the first character, which
                // exists because the line is not empty; the loop then ends.
                tagPos = lastLine.indexOf("~", tagPos + 1);
                tag = lastLine.charAt(tagPos + 1);
                if ((tagEnd = lastLine.indexOf("~", tagPos + 1)) == -1) {
                    tagEnd = lastLine.length();
                }
            }
            // The colour reached stays in lastColor for the next line, while the Graphics colour
            // goes back to its value on entry.
            g.setColor(originalColor);
        }
        // An empty line still fills its slot, so later slots keep their positions.
        if (colorStack.size() == row + topLine) {
            colorStack.addElement(Integer.toString(lastColor));
        }
    }

    /**
     * Expects the Vector built by wrap and draws its lines fontHeight apart, starting at y. When
     * there are at least as many lines as fit in viewHeight, drawing starts at topLine and stops
     * after a page or at the last line. Otherwise every line is drawn from the first one and
     * topLine is ignored.
     */
    public final void drawLines(Vector lines, int topLine, int x, int y, int width, int viewHeight, Graphics g) {
        String markupWidths = lines.elementAt(lines.size()-1).toString();
        int fontHeight = GameScreen.font.getHeight();
        // A view 100 high with a 12-pixel font gives 8 rows.
        linesPerPage = viewHeight / fontHeight;
        int nLines = lines.size()-2;

        if (nLines >= linesPerPage) {

            for (int row = 0; row < linesPerPage && row + topLine < nLines; ++row) {
                int offset;

                if (centered) {
                    String text = lines.elementAt(topLine+row).toString();
                    // Centring uses the visible width, which is the measured width minus the tag
                    // width stored by wrap. With width 100, a line measuring 60 that includes 10
                    // of tags gets an offset of 50 and is drawn at x + 25.
                    offset = width - GameScreen.font.stringWidth(text) + (parseField(markupWidths, topLine + row));
                } else {
                    offset = 0;
                }

                if (drawMarkup) {
                    // Passing row and topLine makes the colour slot row + topLine, which is the
                    // line's index in the wrapped list, the same as row in the branch below.
                    drawColoredLine(lines.elementAt(topLine+row).toString(), x + offset / 2, y, row - topLine, row, topLine, g);
                } else if (!drawMarkup) {
                    drawText(lines.elementAt(topLine+row).toString(), x + offset / 2, y, g);
                }
                
                y += fontHeight;
            }

        } else {

            for (int row = 0; row < nLines; ++row) {
                int offset;

                if (centered) {
                    String text = lines.elementAt(row).toString();
                    offset = width - GameScreen.font.stringWidth(text) + (parseField(markupWidths, row));
                } else {
                    offset = 0;
                }
				
                if (drawMarkup) {
                    drawColoredLine(lines.elementAt(row).toString(), x + offset / 2, y, row, row, 0, g);
                } else if (!drawMarkup) {
                    drawText(lines.elementAt(row).toString(), x + offset / 2, y, g);
                }

                y += fontHeight;
            }
        }

        // Restores the layout's font after bold runs changed it.
        g.setFont(font);
    }
}
