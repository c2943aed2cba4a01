package unnamed;

/** A rectangle of a glyph's image and where it is drawn relative to the glyph. */
final class GlyphRegion
{
  short offsetX;
  short offsetY;
  /**
   * The font data stores width and height in one byte each, so 0-255.
   */
  short width;
  short height;
  short srcX;
  short srcY;

  GlyphRegion(short offsetX, short offsetY, short width, short height, short srcX, short srcY)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.width = width;
    this.height = height;
    this.srcX = srcX;
    this.srcY = srcY;
  }
}
