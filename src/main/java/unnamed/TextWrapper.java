/*
 * Wraps text for drawing: splitLines cuts it at carriage returns or line feeds, and wrapText feeds
 * each line through a width search over Font.substringWidth, collecting the pieces in order in one
 * Vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper
{
    private static int findLineBreak(final String text) {
        int index;
        // A carriage return anywhere wins over a line feed, so in a CRLF pair the CR is found
        // first and the LF is left at the start of the rest.
        if ((index = text.indexOf("\r")) < 0) {
            index = text.indexOf("\n");
        }
        return index;
    }
    
    // Splits text at line breaks; when keepSpaces is false each line is trimmed.
    private Vector splitLines(final String text, final boolean keepSpaces) {
        final Vector lines = new Vector();
        final int length = text.length();
        int start = 0;
        // Each search runs on the text after start, so i is relative to start.
        for (int i = findLineBreak(text); i >= 0; i = findLineBreak(text.substring(start, length))) {
            // i is 0 when a break sits at the start of the rest, such as the LF of a CRLF or a
            // blank line, and no empty line is added; the break char itself is kept and turned
            // into a space, so "ab\r\ncd" gives "ab " then "cd".
            if (i > 0) {
                String line = text.substring(start, start + i + 1).replace('\r', ' ').replace('\n', ' ');
                if (!keepSpaces) {
                    line = line.trim();
                }
                lines.addElement(line);
            }
            if ((start = start + i + 1) >= length) {
                break;
            }
        }
        if (start < length) {
            String rest = text.substring(start, length);
            if (!keepSpaces) {
                rest = rest.trim();
            }
            lines.addElement(rest);
        }
        return lines;
    }
    
    // Breaks every line of text into pieces that fit within maxWidth pixels of the given font.
    public final Vector wrapText(final String text, final Font font, final int maxWidth, final boolean b) {
        final Vector pieces = new Vector();
        final Vector lines = this.splitLines(text, true);
        for (int i = 0; i < lines.size(); i++) {
            final String line = (String)lines.elementAt(i);
            int count = 15;
            final int width = font.stringWidth(line);
            final int length = line.length();
            int offset = 0;
            int usedWidth = 0;
            int substringWidth = 0;
            int lastWidth = 0;
            boolean fitted = false;
            // A line under 15 chars starts the search at 0 chars and grows to its full length, so
            // a 10-char line narrower than maxWidth becomes one piece.
            if (length < 15) {
                count = 0;
            }
            while (usedWidth < width && offset < length) {
                // Grows count while the piece is narrower than maxWidth and shrinks it once wider,
                // ending on the widest piece below maxWidth or exactly maxWidth. With 6-pixel
                // characters and maxWidth = 100, 15 chars give 90, 16 give 96 and 17 give 102, so
                // the piece is 16 chars.
                while (!fitted) {
                    if ((substringWidth = font.substringWidth(line, offset, count)) < maxWidth) {
                        if (lastWidth >= maxWidth) {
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
                    if (substringWidth == maxWidth) {
                        fitted = true;
                        continue;
                    }
                    lastWidth = substringWidth;
                    count--;
                }
                lastWidth = 0;
                final String substring = line.substring(offset, offset + count);
                if (!substring.equals("")) {
                    pieces.addElement(substring);
                }
                offset += count;
                // usedWidth adds up the measured piece widths so the outer loop stops once the
                // whole line's width is covered.
                usedWidth += substringWidth;
                fitted = false;
                // When the previous count would reach or pass the line's end, the next search
                // restarts from one char and grows.
                if (offset + count >= length) {
                    count = 1;
                }
            }
        }
        return pieces;
    }
}
