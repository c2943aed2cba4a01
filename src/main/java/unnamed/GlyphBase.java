/*
 * Holds the image, horizontal advance and ascent shared by every drawable glyph kind.
 */
package unnamed;

public class GlyphBase {
    ImageData image;
    short advance;
    short ascent;

    GlyphBase() {
    }

    public final int getAdvance() {
        return advance;
    }

    public final int getAscent() {
        return ascent;
    }
}
