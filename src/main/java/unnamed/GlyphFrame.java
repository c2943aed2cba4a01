package unnamed;

/** A sprite or font glyph drawn as regions of a shared image. */
final class GlyphFrame extends GlyphBase
{
  /**
   * One region per frame, in the order the glyph data lists them.
   */
  GlyphRegion[] regions;

  GlyphFrame(int setId, int glyphId, ImageData image, short advance, short ascent, GlyphRegion[] regions)
  {
    this.image = image;
    this.advance = advance;
    this.ascent = ascent;
    this.regions = regions;
  }
}
