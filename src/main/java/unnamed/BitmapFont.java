/*
 * Loads a bitmap font from a packed big-endian byte blob and uses it to measure and wrap text.
 * parseFont reads the header and, for format 6, parseGlyphs builds one GlyphFrame per character
 * over a single shared image. Each glyph goes into a 256-slot array for codes below 256 and into a
 * Hashtable for the rest. glyphFor and advanceOf look glyphs up through those two stores, and
 * measure, fitLength and wrapMeasure sum advances from them. Renderer draws with the same glyphs
 * and with the spacing and spaceWidth fields.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class BitmapFont extends SpriteSetLoader {
    /**
     * Direct index for character codes 0 to 255; codes from 256 up go to extendedGlyphs, keyed by
     * Character.
     */
    private GlyphBase[] asciiGlyphs;
    private Hashtable extendedGlyphs;

    /**
     * Extra pixels added after every glyph's advance; it is read as a signed 16-bit value, so it
     * may be negative.
     */
    int spacing;
    int spaceWidth;
    private int lineHeight;
    private int baseline;
    private char[] chars;

    public BitmapFont() {
        asciiGlyphs = new GlyphBase[256];
        extendedGlyphs = new Hashtable();
    }

    /**
     * Header bytes: 0-1 hold the character table offset, 6-9 the image size, 10-11 the glyph
     * count, 13 the format, 16-17 the spacing, 18-19 the line height and 20-21 the space width.
     * Only format 6 is parsed; format 8 throws, and any other value returns FAILED without
     * touching the glyph stores.
     */
    public final Loader parseFont(byte[] data) {
        int identifier = ((data[0] & 255) << 8) | (data[1] & 255);
        int imageSize = ((data[6] & 255) << 24) | ((data[7] & 255) << 16) | ((data[8] & 255) << 8) | (data[9] & 255);
        int glyphCount = ((data[10] & 255) << 8) | (data[11] & 255);
        int format = data[13] & 255;

        spacing = (short) (((data[16] & 255) << 8) | (data[17] & 255));
        lineHeight = ((data[18] & 255) << 8) | (data[19] & 255);
        spaceWidth = ((data[20] & 255) << 8) | (data[21] & 255);

        if (format == 8) {
            throw new RuntimeException("zlib blobfonts not supported");
        }
        if (format == 6) {
            return parseGlyphs(data, glyphCount, identifier, imageSize);
        }
        return Loader.FAILED;
    }

    private Loader parseGlyphs(byte[] data, int glyphCount, int metadataOffset, int imageSize) {
        Loader result = Loader.OK;

        // The character table holds two bytes per glyph, so the glyph records start right after
        // it; for example, offset 22 with 5 glyphs puts them at 32.
        int metadataEnd = metadataOffset + (glyphCount << 1);
        int imageDataOffset = metadataEnd;
        // Skips over the records to find where the image bytes start; each record is 8 bytes plus
        // 10 per frame, so glyphs with 1 and 3 frames take 18 + 38 = 56 bytes.
        for (int i = 0; i < glyphCount; i++) {
            int entryOffset = imageDataOffset + (data[imageDataOffset + 3] & 255) * 10;
            imageDataOffset += 8 + (entryOffset - imageDataOffset);
        }

        chars = new char[glyphCount];
        for (int i = 0; i < glyphCount; i++) {
            chars[i] = (char) (((data[metadataOffset + (i << 1)] & 255) << 8) | (data[metadataOffset + (i << 1) + 1] & 255));
        }

        ImageData image;
        // A positive size means raw image bytes; with zero, the rest of the blob, less its last
        // byte, is passed on as an ISO-8859-1 string.
        if (imageSize > 0) {
            image = ImageData.fromBytes(data, imageDataOffset, imageSize);
        } else {
            int rest = data.length - imageDataOffset;
            try {
                image = ImageData.fromString(new String(data, imageDataOffset, rest - 1, "ISO-8859-1"));
            } catch (UnsupportedEncodingException ex) {
                return Loader.FAILED;
            }
        }

        int dataOffset = metadataEnd;
        for (int i = 0; i < glyphCount; i++) {
            // Each record holds the code, the frame count in byte 3, the advance and the ascent,
            // followed by frameCount ten-byte regions. The code from the record is stored in the
            // glyph, but the lookup slot comes from chars[i] of the table.
            int unicode = ((data[dataOffset] & 255) << 8) | (data[dataOffset + 1] & 255);
            int frameCount = data[dataOffset + 3] & 255;
            int advance = ((data[dataOffset + 4] & 255) << 8) | (data[dataOffset + 5] & 255);
            int ascent = ((data[dataOffset + 6] & 255) << 8) | (data[dataOffset + 7] & 255);
            dataOffset += 8;

            GlyphRegion[] regions = new GlyphRegion[frameCount];
            for (int j = 0; j < frameCount; j++) {
                int srcX = ((data[dataOffset] & 255) << 8) | (data[dataOffset + 1] & 255);
                int srcY = ((data[dataOffset + 2] & 255) << 8) | (data[dataOffset + 3] & 255);
                int width = data[dataOffset + 4] & 255;
                int height = data[dataOffset + 5] & 255;
                // Offsets are cast to short below, so values of 0x8000 and up become negative
                // positions.
                int offsetX = ((data[dataOffset + 6] & 255) << 8) | (data[dataOffset + 7] & 255);
                int offsetY = ((data[dataOffset + 8] & 255) << 8) | (data[dataOffset + 9] & 255);
                regions[j] = new GlyphRegion((short) offsetX, (short) offsetY, (short) width, (short) height, (short) srcX, (short) srcY);
                dataOffset += 10;
            }

            GlyphFrame glyph = new GlyphFrame(-1, unicode, image, (short) advance, (short) ascent, regions);
            glyphList.addElement(glyph);
            // If a character is listed twice, the glyph from its later record is kept.
            if (chars[i] < 256) {
                asciiGlyphs[chars[i]] = glyph;
            } else {
                extendedGlyphs.put(new Character(chars[i]), glyph);
            }
        }
        // The baseline is taken from the ascent of the first glyph parsed.
        baseline = ((GlyphBase) glyphList.firstElement()).ascent;
        return result;
    }

    public final GlyphBase glyphFor(char ch) {
        if (ch < 256) {
            return asciiGlyphs[ch];
        }
        return (GlyphBase) extendedGlyphs.get(new Character(ch));
    }

    /**
     * Spaces use spaceWidth; any other character without a glyph adds nothing.
     */
    private int advanceOf(char ch) {
        if (ch == ' ') {
            return spaceWidth;
        }
        GlyphBase glyphBase;
        if (ch < 256) {
            glyphBase = asciiGlyphs[ch];
        } else {
            glyphBase = (GlyphBase) extendedGlyphs.get(new Character(ch));
        }
        if (glyphBase != null) {
            return glyphBase.advance + spacing;
        }
        return 0;
    }

    public final int getBaseline() {
        return baseline;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    /**
     * Sums advance plus spacing for each character, and adds spaceWidth for spaces and tabs. A
     * character with no glyph is measured as 'X', and it adds nothing if 'X' is missing too.
     */
    public final int measure(String text) {
        int length = text.length();
        int width = 0;
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch != ' ' && ch != '\t') {
                GlyphBase glyphBase = glyphFor(ch);
                if (glyphBase == null) {
                    glyphBase = glyphFor('X');
                }
                if (glyphBase != null) {
                    width += glyphBase.advance + spacing;
                }
            } else {
                width += spaceWidth;
            }
        }
        return width;
    }

    /**
     * Returns how many characters from startPos fit in maxWidth, breaking at the last space or tab
     * seen, or stopping before a newline. Example with 5-pixel glyphs, spaceWidth 3 and maxWidth
     * 12 on "ab cd": 'a' brings the total to 5 and 'b' to 10; the space brings it to 13, sets
     * column to 2 and overflows, so 2 is returned.
     */
    public final int fitLength(String text, int startPos, int maxWidth, boolean highlight) {
        int column = startPos;
        int totalWidth = 0;
        int length = text.length();
        boolean moreWords = length > 0;
        if (!moreWords) {
            return 0;
        }
        for (int i = startPos; i < length; i++) {
            char ch = text.charAt(i);
            totalWidth += advanceOf(ch);
            if (ch == ' ' || ch == '\t') {
                column = i;
            }
            if (ch == '\n') {
                return i - startPos;
            }
            if (totalWidth > maxWidth) {
                int endPos = column - startPos;
                // If no space or tab was passed, the count is i - startPos - 1; with 5-pixel
                // glyphs and maxWidth 12, "abcdef" overflows at index 2 and 1 is returned.
                if (endPos == 0) {
                    endPos = i - startPos - 1;
                }
                return endPos;
            }
        }
        return length - startPos;
    }

    /**
     * Wraps the text line by line with fitLength. It sets size to the widest line in pixels and to
     * lineHeight times the line count, and it returns the longest line length in characters.
     * Continuing the fitLength example, "ab cd" gives the lines "ab" and "cd", a width of 10, a
     * height of two line heights and a result of 2.
     */
    public final int wrapMeasure(String text, int maxWidth, Rect size) {
        int length = text.length();
        size.size.x = 0;
        size.size.y = 0;
        int totalLength = 0;
        int startPos = 0;
        while (true) {
            int lineLength = fitLength(text, startPos, maxWidth, false);
            if (lineLength <= 0) {
                return totalLength;
            }
            if (totalLength < lineLength) {
                totalLength = lineLength;
            }
            size.size.y += lineHeight;
            int lineWidth = 0;
            for (int i = 0; i < lineLength; i++) {
                lineWidth += advanceOf(text.charAt(startPos + i));
            }
            if (lineWidth > size.size.x) {
                size.size.x = lineWidth;
            }
            startPos += lineLength;
            // Blanks after a break, and one newline, are consumed here so the next line starts on
            // visible text and fitLength is not given the same position again.
            while (startPos < length && (text.charAt(startPos) == ' ' || text.charAt(startPos) == '\t')) {
                startPos++;
            }
            if (startPos < length && text.charAt(startPos) == '\n') {
                startPos++;
            }
        }
    }
}
