/*
 * Draws glyphs, text, tiles and filled rectangles onto the image of one Screen, and asks the
 * GameCanvas to repaint. The constructor obtains a Graphics for that image; since MIDP gives out
 * Graphics only for mutable images, it first copies an immutable image into a mutable one. The
 * text calls walk the string, ask BitmapFont for each glyph and pass it to drawObject, which draws
 * either a frame's regions or a whole image. Colours arrive packed as 16-bit RGB 565 and are
 * widened to 24-bit before use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Renderer {
    /**
     * Null in a new instance, so the setup below runs for any screen passed in.
     */
    private Screen lastSurface;
    private Screen surface;
    private Graphics graphics;
    private GameCanvas canvas;
    private Point origin;

    public Renderer(Screen screen, GameCanvas gameCanvas) {
        new ObjectList();
        surface = screen;

        if (surface != lastSurface) {
            lastSurface = surface;

            ImageData surfaceData = surface.image;
            if (surfaceData.image.isMutable()) {
                graphics = surfaceData.image.getGraphics();
            } else {
                // The immutable copy keeps the pixels, and the new mutable image of the same size
                // receives them. It replaces the Screen's image, so later draws land on it.
                Image immutableImage = Image.createImage(surfaceData.image);
                surfaceData.image = Image.createImage(immutableImage.getWidth(), immutableImage.getHeight()); // setup mutable image
                surfaceData.image.getGraphics().drawImage(immutableImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                graphics = surfaceData.image.getGraphics();
            }
        }

        canvas = gameCanvas;
        origin = new Point();
        origin.x = 0;
        origin.y = 0;
    }

    public final Point getOrigin() {
        return origin;
    }

    /**
     * Alignment 0 starts the text at x, 1 centres it on x, and any other value ends it at x; for
     * example, width 40 with alignment 1 and x 100 starts drawing at 80.
     */
    public final Loader drawText(String text, BitmapFont font, int x, int y, int alignment, int unused1, int unused2) {
        if (alignment != 0) {
            int width = font.measure(text);
            if (alignment == 1) {
                x -= width / 2;
            } else {
                x -= width;
            }
        }

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                x += font.spaceWidth;
            } else {
                GlyphBase glyphBase = font.glyphFor(ch);
                // Characters the font lacks are drawn as 'X'; if 'X' is missing too, they are
                // skipped with no advance.
                if (glyphBase == null) {
                    glyphBase = font.glyphFor('X');
                }
                if (glyphBase != null) {
                    drawObject(glyphBase, x, y);
                    x += glyphBase.advance + font.spacing;
                }
            }
        }
        return Loader.OK;
    }

    /**
     * Lays text out inside a box maxWidth wide starting at x; centring a width of 60 in a box of
     * 100 gives an offset of 20. A glyph is started only while offset is below maxWidth, so the
     * last one may reach past the box.
     */
    public final Loader drawTextAligned(String text, BitmapFont font, int x, int y, int maxWidth, int alignment, int unused1, int unused2) {
        if (font == null) {
            return Loader.FAILED;
        }

        int offset = 0;
        if (alignment != 0) {
            int width = font.measure(text);
            if (alignment == 1) {
                offset = (maxWidth - width) / 2;
            } else {
                offset = maxWidth - width;
            }
        }

        for (int i = 0; i < text.length() && offset < maxWidth; i++) {
            char ch = text.charAt(i);
            if (ch == ' ' || ch == '\t') {
                offset += font.spaceWidth;
            } else {
                GlyphBase glyph = font.glyphFor(ch);
                if (glyph == null) {
                    glyph = font.glyphFor('X');
                }
                if (glyph != null) {
                    drawObject(glyph, x + offset, y);
                    offset += glyph.advance + font.spacing;
                }
            }
        }
        return Loader.OK;
    }

    /**
     * Coordinates are relative to the surface, so the origin is added before the canvas is asked;
     * option26 makes the call wait until the repaint is done.
     */
    public final Loader repaint(int x, int y, int width, int height) {
        canvas.repaint(origin.x + x, origin.y + y, width, height);
        if (ConfigLoader.option26) {
            canvas.serviceRepaints();
        }
        return Loader.OK;
    }

    public final Loader paint(Rect unused) {
        return repaint(0, 0, surface.width, surface.height);
    }

    /**
     * Shifts the 5-6-5 fields into the top of each 8-bit channel; 0xFFFF becomes 0xF8FCF8 because
     * the low bits stay zero.
     */
    private static int expand565(int packed) {
        return (packed >> 11 << 19) | ((packed >> 5 & 63) << 10) | ((packed & 31) << 3);
    }

    /**
     * Keeps the top 5, 6 and 5 bits of the channels; pack565(255, 255, 255) is 0xFFFF, which
     * expand565 turns back into 24-bit colour.
     */
    public static int pack565(int r, int g, int b) {
        return (r >> 3 << 11) | (g >> 2 << 5) | (b >> 3);
    }

    /**
     * Looks the glyph up in the cache shared by every SpriteSetLoader, so the tile's set must have
     * been loaded first.
     */
    public final Loader drawTile(int tileId, int x, int y, int unused1, int unused2) {
        return drawObject(SpriteSetLoader.getCached(tileId), x, y);
    }

    /**
     * Zero sizes grow to 1 and negative sizes use their magnitude, while x and y stay as given.
     * Any positive flip is raised to 255 and fills solid; zero or less draws nothing.
     */
    public final Loader fillRect(int color, int x, int y, int width, int height, int flip) {
        if (width == 0) {
            width = 1;
        }

        if (height == 0) {
            height = 1;
        }

        if (width < 0) {
            width = Math.abs(width);
        }

        if (height < 0) {
            height = Math.abs(height);
        }

        if (flip > 0) {
            flip = 255;
        }

        if (flip >= 255) {
            graphics.setColor(Renderer.expand565(color));
            graphics.fillRect(x, y, width, height);
        } else if (flip > 0) {
            color = Renderer.expand565(color);
            int[] rgbData = new int[width * height];
            int alpha = flip << 24;
            int red = (color >> 16 & 255) << 16;
            int green = (color >> 8 & 255) << 8;
            int blue = color & 255;
            int rgb = alpha | red | green | blue;

            for (int i = 0; i < rgbData.length; i++) {
                rgbData[i] = rgb;
            }

            graphics.drawRGB(rgbData, 0, width, x, y, width, height, true);
        }
        return Loader.OK;
    }

    /**
     * A GlyphFrame is drawn as its regions, each cut from the shared image at srcX, srcY and
     * placed at its offset from x, y; regions with zero size are skipped. Any other glyph draws
     * its whole image with its top-left corner at x, y.
     */
    public final Loader drawObject(GlyphBase glyphBase, int x, int y) {
        if (glyphBase instanceof GlyphFrame) {
            GlyphFrame glyphFrame = (GlyphFrame) glyphBase;
            GlyphRegion[] regions = glyphFrame.regions;

            for (int i = 0; i < regions.length; i++) {
                if (regions[i].width > 0 && regions[i].height > 0) {
                    graphics.drawRegion(glyphFrame.image.image, 
                        regions[i].srcX, 
                        regions[i].srcY, 
                        regions[i].width, 
                        regions[i].height, 
                        Sprite.TRANS_NONE, 
                        x + regions[i].offsetX, 
                        y + regions[i].offsetY, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            graphics.drawImage(glyphBase.image.image, x, y, Graphics.TOP | Graphics.LEFT);
        }
        return Loader.OK;
    }

    /**
     * Copies the top-left block of the source image, width by height, onto this surface with its
     * top-left corner at (0, 78).
     */
    public final Loader drawSurface(Screen source, int unused1, int unused2, int unused3, int unused4, int width, int height) {
        graphics.drawRegion(source.image.image,
            0,
            0,
            width,
            height,
            Sprite.TRANS_NONE, 
            0, 
            78, Graphics.TOP | Graphics.LEFT);
        return Loader.OK;
    }
}
