/*
 * Parses a sprite set blob into GlyphFrame objects that share one image, appends them to glyphList
 * and files each one by its 16-bit id in a static cache. That cache is shared by every instance,
 * including BitmapFont through its superclass constructor. getCached reads it under the same class
 * lock that parseSet writes under. load checks the header and hands format 6 data to parseSet.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class SpriteSetLoader {
    ObjectList glyphList;
    /**
     * Indexed by glyph id across all loaded sets; a later set that reuses an id replaces the
     * earlier glyph.
     */
    private static GlyphBase[] glyphCache;

    public SpriteSetLoader() {
        if (glyphCache == null) {
            // Created once by the first instance; it has 2048 slots until an id beyond that
            // arrives.
            glyphCache = new GlyphBase[2048];
        }
        this.glyphList = new ObjectList();
    }

    public final Loader load(int identifier, byte[] data) {
        // Same header as BitmapFont, except that bytes 0-1 point straight at the glyph records,
        // with no character table before them.
        int metadataOffset = ((data[0] & 255) << 8) | (data[1] & 255);
        int imageSize = ((data[6] & 255) << 24) | ((data[7] & 255) << 16) | ((data[8] & 255) << 8) | (data[9] & 255);
        int glyphCount = ((data[10] & 255) << 8) | (data[11] & 255);
        int format = data[13] & 255;

        if (format == 8) {
            throw new RuntimeException("zlib blobsets not supported");
        }
        if (format == 6) {
            return parseSet(data, glyphCount, metadataOffset, imageSize, identifier);
        }
        return Loader.FAILED;
    }

    private Loader parseSet(byte[] data, int glyphCount, int metadataOffset, int imageSize, int setId) {
        Loader result = Loader.OK;

        int dataOffset = metadataOffset;
        int imageDataOffset = metadataOffset;

        // Each record is 8 bytes plus 10 per frame, so the image starts right after the last
        // record.
        for (int i = 0; i < glyphCount; i++) {
            int entryOffset = imageDataOffset + (data[imageDataOffset + 3] & 255) * 10;
            imageDataOffset += 8 + (entryOffset - imageDataOffset);
        }

        GameClock.getTimeCentis();

        ImageData image;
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

        GameClock.getTimeCentis();

        synchronized (SpriteSetLoader.class) {
            for (int i = 0; i < glyphCount; i++) {
                // Ids are unsigned 16-bit values, so they are never negative, though they may lie
                // past the cache's end.
                int glyphId = ((data[dataOffset] & 255) << 8) | (data[dataOffset + 1] & 255);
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
                    int offsetX = ((data[dataOffset + 6] & 255) << 8) | (data[dataOffset + 7] & 255);
                    int offsetY = ((data[dataOffset + 8] & 255) << 8) | (data[dataOffset + 9] & 255);
                    regions[j] = new GlyphRegion((short) offsetX, (short) offsetY, (short) width, (short) height, (short) srcX, (short) srcY);
                    dataOffset += 10;
                }

                GlyphFrame glyph = new GlyphFrame(setId, glyphId, image, (short) advance, (short) ascent, regions);
                this.glyphList.addElement(glyph);

                try {
                    glyphCache[glyphId] = glyph;
                } catch (ArrayIndexOutOfBoundsException ex) {
                    GlyphBase[] newCache = new GlyphBase[glyphId + 500];
                    System.arraycopy(glyphCache, 0, newCache, 0, glyphCache.length);
                    glyphCache = newCache;
                    glyphCache[glyphId] = glyph;
                }
            }
        }
        return result;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for ids past the end of the cache and returns null for
     * ids never loaded.
     */
    public static final GlyphBase getCached(int glyphId) {
        synchronized (SpriteSetLoader.class) {
            return glyphCache[glyphId];
        }
    }
}
