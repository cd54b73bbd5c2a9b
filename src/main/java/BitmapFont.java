/*
 * Renders text from a single strip image of glyphs. The constructor sorts the character codes and
 * reorders the per-glyph x offsets and widths to match, so that index n in all three arrays
 * describes one glyph. indexOfChar then finds a glyph by binary search. stringWidth and drawString
 * walk a string the same way: they skip a backslash together with the character after it, ignore
 * characters that have no glyph, and advance by glyph width plus one pixel of spacing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{

    /**
     * Sorts data ascending in place and returns the original position of each sorted entry.
     */
    private static short[] sortIndex(final short[] data, final boolean reclaim) {
        int n = data.length;
        short[] index = new short[n];
        int i = 0;
        int j = 0;
        short temp = 0;

        while (n-- != 0) {
            index[n] = (short) n;
        }

        while (i < data.length-1) {
            j = i;

            for (int jj = i + 1; jj < data.length; ++jj) {
                if (data[jj] < data[j]) {
                    j = jj;
                }
            }

            temp = data[j];
            data[j] = data[i];
            data[i] = temp;

            temp = index[j];
            index[j] = index[i];
            index[i] = temp;

            ++i;
        }

        return index;
    }

    private short[] chars;
    private short[] xOffsets;
    private byte[] widths;

    private Image image;

    private int maxLetterWidth;
    private int maxDigitWidth;

    private int height;
    private int spacing;

    /**
     * The fields keep the given arrays by reference, so the sort and the reorder below change the
     * caller's chars, xOffsets and widths in place. xOffsets and widths need at least as many
     * entries as chars.
     */
    public BitmapFont(final Image image, final short[] chars,
		      final short[] xOffsets, final byte[] widths,
		      final int maxChar, final boolean reclaim) {

        int n = 0;
		
        this.image = image;
        this.height = image.getHeight();
        this.spacing = 1;
        this.chars = chars;
        this.xOffsets = xOffsets;
        this.widths = widths;
        this.maxLetterWidth = 0;
        this.maxDigitWidth = 0;
        short[] index = sortIndex(chars, true);
        short[] tempOffsets = new short[index.length];
        byte[] tempWidths = new byte[index.length];
        // Copies are needed because the loop below writes into the same arrays it reads through
        // the permuted index.
        System.arraycopy(xOffsets, 0, tempOffsets, 0, tempOffsets.length);
        System.arraycopy(widths, 0, tempWidths, 0, tempWidths.length);
        n = tempOffsets.length;
	
        while (n-- != 0) {
            this.xOffsets[n] = tempOffsets[index[n]];
            this.widths[n] = tempWidths[index[n]];
        }
				
        //Vypocitam nejdelsi pismeno a cislo ze vsech...
        n = this.chars.length;
		
        while (n-- != 0) {
            byte width = this.widths[n];

            if (this.chars[n] >= 48 && this.chars[n] <= 57) {	//Je to cislo
                if (width > this.maxDigitWidth) {
                    this.maxDigitWidth = width;
                }
            } else {	//Neni to cislo
                if (width > this.maxLetterWidth) {
                    this.maxLetterWidth = width;
                }
            }
        }
    }
	
    /**
     * Binary search over a table sorted ascending, which the constructor guarantees for chars. It
     * returns the match's index, or -(insertion point + 1) when the key is absent, so any negative
     * result means no glyph. For {32, 65, 66}, key 66 gives 2 and key 67 gives -4.
     */
    private static final int indexOfChar(final short[] table, final short key) {
        int from = 0;
        int to = table.length - 1;
		
        while (from <= to) {
            int midVal;
            // + binds tighter than >>>, so this is (from + to) >>> 1.
            int middle = from + to >>> 1;

            if ((midVal = table[middle]) < key) {
                from = middle + 1;
            } else if (midVal <= key) {
                return middle;
            } else {
                to = middle - 1;
            }
        }

        return -(from + 1);
    }  
	
    public final int stringWidth(final String str) {
        int len = str.length();
        int lenWidth = 0;
        int index = 0;
        short c = 0;
        int i = 0;

        while (len-- > 0) {
            // A backslash is skipped together with the next character, so neither is measured.
            if ((c = (short) str.charAt(index++)) == '\\') {
	
                ++index;
                --len;
            } else if ((i = indexOfChar(this.chars, c)) >= 0) {
                lenWidth += this.widths[i] + this.spacing;

            }
        }

        // Removes the spacing after the last glyph: widths 5 and 6 give 6 + 7 - 1 = 12. With no
        // glyph measured, the result is -spacing.
        lenWidth -= this.spacing;
        return lenWidth;
    }
    
    public final int drawString(final Graphics g, final int startX, final int startY, final String str) {
        int len = str.length();
        int index = 0;
        short c = 0;
        int i = 0;
        int clipY = g.getClipY();
        int clipHeight = g.getClipHeight();
        int clipX = g.getClipX();
        int clipWidth = g.getClipWidth();
        int x = startX;

        while (len-- > 0) {
            if ((c = (short) str.charAt(index++)) == '\\') {
                ++index;
                --len;
            } else if ((i = indexOfChar(this.chars, c)) >= 0) {
                byte width = this.widths[i];

                // Code 32, the space, only advances x; nothing is drawn for it.
                if (c != 32) {
                    // The clip narrows to this glyph's cell, and the whole strip is drawn shifted
                    // left by the glyph's offset, so only that glyph shows.
                    g.clipRect(x, startY, width, this.height);
                    g.drawImage(this.image, x - this.xOffsets[i], startY, Graphics.LEFT | Graphics.TOP);
                }
			
                x += width + this.spacing;
            }

            // clipRect intersects with the current clip, so the caller's clip is restored after
            // each character; without this, each cell would narrow the next.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Unlike stringWidth, the returned x includes the spacing after the last glyph: starting
        // at 10 with widths 5 and 6 it is 23.
        return x;
    }

    public final int getHeight() {
        return this.height;
    }
}
