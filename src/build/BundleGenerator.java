/*
 * Builds the game's resource database from the per-language string files and from images and
 * sounds it generates itself. main reads each language file, turns every line into a string
 * resource, and collects every visible character along the way. It then adds a font covering those
 * characters, two sprite sets, a background picture and silent sounds. Each add call appends to
 * three parallel static lists, so the order of the add calls in main is the order of the entries
 * in the output. write then lays the file out as a header, then an entry table whose offsets are
 * summed from the data sizes, then the data itself. font and spriteSet each pack their images side
 * by side into one strip, write one glyph record per image with glyph, and hand the table and
 * strip to glyphSet.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Writes the game's resource bundle /365BoardGames.pdb (read by unnamed.ResourceSource)
 * from the string files in the bundle folder: the strings of each language, the font
 * drawn from the JDK's Dialog font, and blank placeholder sprites, background and sounds.
 * Run by the build: java BundleGenerator.java BUNDLE_DIR OUTPUT_FILE
 */
public class BundleGenerator {
    /** Language files in the order of ResourceSource.LANGUAGES; file n's strings stand under id + 10000 * n. */
    static final String[] LANGUAGE_FILES = { "en", "fr", "it", "de", "es" };
    /**
     * Each language file's ids are shifted by this step, so the ids in one file must stay below
     * 10000 or they would run into the next language's range. For example, id 5 in the third file
     * (n = 2) is stored as 20005.
     */
    static final int LANGUAGE_STEP = 10000;

    /**
     * types, ids and blobs are parallel lists, and index i of each describes the same resource.
     * Only add appends to them, which keeps their lengths equal as write requires.
     */
    static final List<String> types = new ArrayList<>();
    static final List<Integer> ids = new ArrayList<>();
    static final List<byte[]> blobs = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        File dir = new File(args[0]);
        TreeSet<Character> chars = new TreeSet<>();
        // Every printable ASCII character from 33 to 126 goes into the font even if no string uses
        // it. The space is left out because its width is stored separately as the font's space
        // width.
        for (char c = 33; c < 127; c++) {
            chars.add(c);
        }
        for (int n = 0; n < LANGUAGE_FILES.length; n++) {
            File file = new File(dir, "strings/" + LANGUAGE_FILES[n] + ".txt");
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // A line is an id, a tab, then the text. If a line has no tab, indexOf returns -1,
                // and substring(0, -1) throws, which stops the build.
                int tab = line.indexOf('\t');
                // A literal backslash followed by n in the file becomes a real line break, so
                // "Yes\nNo" is stored as two lines.
                String text = line.substring(tab + 1).replace("\\n", "\n");
                add("aSTR", Integer.parseInt(line.substring(0, tab)) + n * LANGUAGE_STEP, text.getBytes(StandardCharsets.UTF_8));
                for (char c : text.toCharArray()) {
                    // Only characters above the space join the font, so spaces, tabs and line
                    // breaks never get glyphs.
                    if (c > ' ') {
                        chars.add(c);
                    }
                }
            }
        }
        // The font is made after every language is read, so it covers the characters of all of
        // them.
        add("aFNT", 0, font(chars));
        add("aBST", 1, spriteSet(new int[][] {
            // id, width, height, colour, outline (0: filled)
            { 1, 120, 40, 0x2050A0, 0 }, { 2, 170, 38, 0xF0C040, 0 }, { 3, 170, 38, 0x303070, 0 },
            { 4, 170, 36, 0x80B0E0, 0 }, { 5, 176, 18, 0xC8E6C8, 0 }, { 6, 176, 18, 0xF0E0A0, 0 },
            { 7, 176, 18, 0xF0C8A0, 0 }, { 8, 176, 18, 0xD0E0F0, 0 }, { 9, 8, 24, 0x409040, 0 },
            { 10, 8, 24, 0xC0A020, 0 }, { 11, 8, 24, 0xB06020, 0 }, { 12, 8, 24, 0x6080C0, 0 },
            { 13, 32, 32, 0xE0B000, 0 }, { 14, 32, 32, 0x909090, 0 }, { 15, 32, 32, 0xD00000, 2 },
            { 16, 8, 17, 0xFFE080, 0 }, { 17, 12, 17, 0xFFC040, 0 } }));
        add("aBST", 2, spriteSet(new int[][] {
            { 20, 24, 20, 0x606060, 0 }, { 23, 26, 26, 0xD02020, 0 }, { 24, 26, 26, 0x2040D0, 0 },
            { 25, 30, 30, 0x202020, 2 }, { 26, 8, 8, 0x808080, 0 }, { 27, 20, 20, 0xD02020, 0 },
            { 28, 20, 20, 0x2040D0, 0 }, { 29, 14, 14, 0xF8F8F8, 0 }, { 30, 14, 14, 0x101010, 0 },
            { 31, 20, 20, 0xF8F8F8, 0 }, { 32, 20, 20, 0x101010, 0 }, { 33, 16, 16, 0xFF2020, 1 },
            { 35, 17, 17, 0x20A0FF, 2 }, { 36, 15, 15, 0xC01010, 0 }, { 37, 15, 15, 0xF0F0E0, 0 },
            { 38, 20, 20, 0xC01010, 0 }, { 39, 20, 20, 0xF0F0E0, 0 }, { 40, 40, 40, 0x8040C0, 0 } }));
        // The background is stored as a bare PNG rather than a glyph set.
        add("aPLN", 0, png(rectangle(176, 142, 0xDCEBFA, 0)));
        // Five sound resources with ids 4000 to 4004 all carry the same silent data.
        for (int id = 4000; id <= 4004; id++) {
            add("WAVE", id, silentWave());
        }
        write(new File(args[1]));
    }

    static void add(String type, int id, byte[] data) {
        types.add(type);
        ids.add(id);
        blobs.add(data);
    }

    /** Palm resource database: 78-byte header (count at 76-77), 10-byte entries, then the resources. */
    static void write(File out) throws IOException {
        // Everything is assembled in memory and written with a single Files.write.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        byte[] header = new byte[78];
        byte[] name = "365BoardGames".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, header, 0, name.length);
        // The count is stored big-endian in two bytes, so more than 65535 resources would wrap.
        header[76] = (byte) (types.size() >> 8);
        header[77] = (byte) types.size();
        data.write(header);
        // The first data starts after the 78-byte header and 10 bytes per entry (4 type bytes, 2
        // id bytes, 4 offset bytes). For example, three resources put the first data at 78 + 30 =
        // 108, and each later offset adds the previous data's length.
        int offset = 78 + types.size() * 10;
        for (int i = 0; i < types.size(); i++) {
            // Each type must be exactly four ASCII characters, or every later entry would be
            // shifted.
            data.write(types.get(i).getBytes(StandardCharsets.US_ASCII));
            // writeShort keeps only the low 16 bits of the id.
            data.writeShort(ids.get(i));
            data.writeInt(offset);
            offset += blobs.get(i).length;
        }
        for (byte[] blob : blobs) {
            data.write(blob);
        }
        // getAbsoluteFile gives a bare file name a parent directory, so mkdirs has something to
        // create.
        out.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(out.toPath(), bytes.toByteArray());
    }

    /**
     * A glyph set as BitmapFont.parseFont and SpriteSetLoader.load read it: header (table offset,
     * image size, count, format 6, spacing, line height, space width), the table, the image.
     */
    static byte[] glyphSet(BufferedImage image, ByteArrayOutputStream table, int count, int lineHeight, int spaceWidth) throws IOException {
        byte[] png = png(image);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // The first field is 22, which is the header's own length (2+4+4+2+1+1+2+2+2+2), so the
        // table begins right after the header.
        data.writeShort(22);
        data.writeInt(0);
        data.writeInt(png.length);
        data.writeShort(count);
        data.writeByte(0);
        data.writeByte(6);
        data.writeShort(0);
        data.writeShort(0);
        data.writeShort(lineHeight);
        data.writeShort(spaceWidth);
        // The table goes straight after the header, and the PNG follows the table.
        table.writeTo(data);
        data.write(png);
        return bytes.toByteArray();
    }

    /** A glyph of one frame: id, 0, frame count, advance, height; srcX, srcY, width, height, offsetX, offsetY. */
    static void glyph(DataOutputStream data, int id, int srcX, int width, int height) throws IOException {
        // Each glyph record is 18 bytes. The region's width and height are single bytes, so values
        // above 255 would wrap, while the advance and height fields before them take two bytes.
        data.writeShort(id);
        data.writeByte(0);
        data.writeByte(1);
        data.writeShort(width);
        data.writeShort(height);
        data.writeShort(srcX);
        data.writeShort(0);
        data.writeByte(width);
        data.writeByte(height);
        data.writeShort(0);
        data.writeShort(0);
    }

    static byte[] font(TreeSet<Character> chars) throws IOException {
        // A 1x1 image is enough to get FontMetrics, which are needed before the strip's width is
        // known.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        java.awt.Font dialog = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(dialog);
        int lineHeight = metrics.getHeight();
        // The strip is exactly as wide as the sum of all advances, so the glyphs sit edge to edge
        // with no gaps.
        int total = 0;
        for (char c : chars) {
            total += metrics.charWidth(c);
        }
        BufferedImage image = new BufferedImage(total, lineHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setFont(dialog);
        g.setColor(new Color(0x202020));
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream glyphs = new DataOutputStream(table);
        // A TreeSet iterates in ascending order, so the nth character code written here matches
        // the nth glyph record written below.
        for (char c : chars) {
            glyphs.writeShort(c); // the font's character codes come before its glyphs
        }
        int x = 0;
        for (char c : chars) {
            // Drawing at y = ascent puts each glyph's top at row 0, and every glyph region is the
            // full line height.
            g.drawString(String.valueOf(c), x, metrics.getAscent());
            glyph(glyphs, c, x, metrics.charWidth(c), lineHeight);
            x += metrics.charWidth(c);
        }
        // The space's advance is passed in the header because the space has no glyph of its own.
        return glyphSet(image, table, chars.size(), lineHeight, metrics.charWidth(' '));
    }

    static byte[] spriteSet(int[][] sprites) throws IOException {
        // The strip is the sum of the sprite widths and the height of the tallest sprite. Shorter
        // sprites leave transparent pixels below them.
        int total = 0;
        int height = 0;
        for (int[] s : sprites) {
            total += s[1];
            height = Math.max(height, s[2]);
        }
        BufferedImage image = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream glyphs = new DataOutputStream(table);
        int x = 0;
        for (int[] s : sprites) {
            g.drawImage(rectangle(s[1], s[2], s[3], s[4]), x, 0, null);
            glyph(glyphs, s[0], x, s[1], s[2]);
            x += s[1];
        }
        // Sprite sets store 0 for the line height and the space width.
        return glyphSet(image, table, sprites.length, 0, 0);
    }

    /** A plain filled rectangle, or with outline > 0 a plain outline that many pixels wide. */
    static BufferedImage rectangle(int width, int height, int colour, int outline) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, width, height);
        // The Clear composite makes the inside transparent. For example, 30x30 with outline 2
        // clears 26x26 at (2,2), leaving a 2-pixel ring. If twice the outline is at least the
        // width or height, nothing is cleared.
        if (outline > 0) {
            g.setComposite(java.awt.AlphaComposite.Clear);
            g.fillRect(outline, outline, width - 2 * outline, height - 2 * outline);
        }
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** A tenth of a second of silence: 8 kHz, 8-bit mono PCM. */
    static byte[] silentWave() throws IOException {
        int samples = 800;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeBytes("RIFF");
        // DataOutputStream writes big-endian, so reverseBytes produces the little-endian fields
        // WAV needs. The RIFF size is 36 + 800 = 836, the total file length of 44 + 800 bytes
        // minus the 8 bytes of "RIFF" and this field.
        data.writeInt(Integer.reverseBytes(36 + samples));
        data.writeBytes("WAVEfmt ");
        data.writeInt(Integer.reverseBytes(16));
        data.writeShort(Short.reverseBytes((short) 1));
        data.writeShort(Short.reverseBytes((short) 1));
        data.writeInt(Integer.reverseBytes(8000));
        // The byte rate is 8000 samples × 1 channel × 1 byte, and the next field, the block align,
        // is 1 byte.
        data.writeInt(Integer.reverseBytes(8000));
        data.writeShort(Short.reverseBytes((short) 1));
        data.writeShort(Short.reverseBytes((short) 8));
        data.writeBytes("data");
        data.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++) {
            // In unsigned 8-bit PCM, 0x80 is the midpoint, which is silence.
            data.writeByte(0x80);
        }
        return bytes.toByteArray();
    }
}
