package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper
{
    /**
     * A carriage return is preferred over a newline even when the newline comes first. Returns -1
     * when neither occurs.
     */
    private static int findLineBreak(final String s) {
        int index;
        if ((index = s.indexOf("\r")) < 0) {
            index = s.indexOf("\n");
        }
        return index;
    }
    
    // Splits s at line breaks; when b is false each line is trimmed.
    private Vector splitLines(final String s, final boolean b) {
        final Vector v = new Vector();
        final int length = s.length();
        int n = 0;
        // A break at position 0 adds nothing, so blank lines and the second half of a "\r\n" pair
        // yield no entry.
        for (int i = findLineBreak(s); i >= 0; i = findLineBreak(s.substring(n, length))) {
            if (i > 0) {
                // The break character is kept as a trailing space, e.g. "ab\r\ncd" gives "ab " and
                // "cd" before trimming.
                String replace = s.substring(n, n + i + 1).replace('\r', ' ').replace('\n', ' ');
                if (!b) {
                    replace = replace.trim();
                }
                v.addElement(replace);
            }
            if ((n = n + i + 1) >= length) {
                break;
            }
        }
        if (n < length) {
            String substring = s.substring(n, length);
            if (!b) {
                substring = substring.trim();
            }
            v.addElement(substring);
        }
        return v;
    }
    
    // Breaks every line of s into pieces that fit within n pixels of the given font.
    public final Vector wrapText(final String s, final Font font, final int n, final boolean b) {
        new Vector();
        final Vector vStrings = new Vector();
        final Vector quoteLines = this.splitLines(s, true);
        for (int i = 0; i < quoteLines.size(); i++) {
            final String str = (String)quoteLines.elementAt(i);
            // 15 characters is the first guess for a piece's length. Lines shorter than that start
            // the search from 0.
            int count = 15;
            final int width = font.stringWidth(str);
            final int length = str.length();
            int offset = 0;
            int usedWidth = 0;
            int substringWidth = 0;
            int lastWidth = 0;
            boolean fitted = false;
            if (length < 15) {
                count = 0;
            }
            while (usedWidth < width && offset < length) {
                // Grows count while the piece is narrower than n and shrinks it once wider, ending
                // on the widest piece below n or exactly n. With 6-pixel characters and n = 100,
                // 15 chars give 90, 16 give 96 and 17 give 102, so the piece is 16 chars.
                while (!fitted) {
                    if ((substringWidth = font.substringWidth(str, offset, count)) < n) {
                        if (lastWidth >= n) {
                            fitted = true;
                            continue;
                        }
                        lastWidth = substringWidth;
                        count++;
                        if (offset + count > length) {
                            count--;
                            fitted = true;
                        }
                        continue;
                    }
                    if (substringWidth == n) {
                        fitted = true;
                        continue;
                    }
                    lastWidth = substringWidth;
                    count--;
                }
                lastWidth = 0;
                final String substring = str.substring(offset, offset + count);
                if (!substring.equals("")) {
                    vStrings.addElement(substring);
                }
                offset += count;
                usedWidth += substringWidth;
                fitted = false;
                // When another piece of the same length would reach the line end, the search
                // restarts from one character.
                if (offset + count >= length) {
                    count = 1;
                }
            }
        }
        return vStrings;
    }
}
