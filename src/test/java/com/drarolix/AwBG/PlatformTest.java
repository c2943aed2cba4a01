/*
 * Exercises the shared platform objects that the phone start builds once for the whole class.
 * These are the string registry switched between languages by refresh, the bitmap font's fit and
 * wrap measurements, the named record store and the delimiter split. The tests read static objects
 * of BoardGameApp, so they depend on startPhone having run first. The language test leaves the
 * registry on its fallback language.
 */
package com.drarolix.AwBG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BitmapFont;
import unnamed.RecordStorage;
import unnamed.Rect;
import unnamed.ResourceRegistry;
import unnamed.StringUtils;

/** The platform layer under the jobs: strings per language, the font's wrapping, the record store. */
public class PlatformTest
{
    /**
     * Starts the phone once for the class, and every test here reads static state of BoardGameApp
     * instead of starting its own.
     */
    @BeforeClass
    public static void startPhone()
    {
        Phone.start();
    }

    @Test
    public void stringsFollowTheChosenLanguageAndFallBackToEnglish()
    {
        ResourceRegistry strings = BoardGameApp.resources;
        String[] yes = { "Yes", "Oui", "Sì", "Ja", "Sí" };
        // Each id is paired by index with the word expected for key 2248, so the two arrays must
        // keep the same length and order.
        int[] languages = { 1033, 1036, 1040, 1031, 1034 };
        for (int i = 0; i < languages.length; i++)
        {
            strings.refresh(1, languages[i]);
            assertEquals(yes[i], BoardGameApp.getString(2248));
            assertEquals("Mini Board Games", BoardGameApp.getString(1000)); // the same in every language
            assertEquals(languages[i], strings.getLanguageId());
        }
        strings.refresh(1, 2057); // a language the bundle lacks reads English
        assertEquals("Yes", BoardGameApp.getString(2248));
        // Key 9999 has no entry, and a lookup by type and id returns null for a missing id just as
        // findByKey does for a missing key.
        assertNull(strings.findByKey(9999));
        assertTrue(strings.find("WAVE", 4004).data.length > 44);
        assertNull(strings.find("WAVE", 4005));
    }

    @Test
    public void fontWrapsAtSpacesAndLineBreaks()
    {
        BitmapFont font = BoardGameApp.font;
        String text = "one two three";
        assertEquals(7, font.fitLength(text, 0, font.measure("one two"), false)); // "one two"
        // From offset 8 the rest is "three", five characters, and a limit of 1000 fits all of it:
        // 13 - 8 = 5.
        assertEquals(text.length() - 8, font.fitLength(text, 8, 1000, false));
        // A line break ends the fit even with room to spare, so only "one", three characters, is
        // counted.
        assertEquals(3, font.fitLength("one\ntwo", 0, 1000, false));
        Rect size = new Rect();
        // At the width of "one two" the text wraps to three lines, "one two", "three" and "four",
        // so the height is three line heights and the width is that of the widest line.
        font.wrapMeasure("one two three\nfour", font.measure("one two"), size);
        assertEquals(3 * font.getLineHeight(), size.size.y);
        assertEquals(font.measure("one two"), size.size.x);
        assertTrue(font.getLineHeight() < 17); // menu rows are 17 px
    }

    @Test
    public void recordStoreWritesAndReadsBack() throws Exception
    {
        // A store that was never written opens as null rather than as an empty stream.
        assertNull(RecordStorage.openInput("empty-store"));
        for (int value = 7; value < 9; value++) // the second write replaces the first
        {
            OutputStream output = RecordStorage.openOutput("test-store");
            DataOutputStream data = new DataOutputStream(output);
            data.writeInt(value);
            data.writeLong(value * 10L);
            // Each pass writes 12 bytes, an int and a long, and reading back the new value
            // followed by -1 shows the second pass replaced the first record instead of appending
            // to it.
            RecordStorage.writeRecord(output, false);
            DataInputStream input = new DataInputStream(RecordStorage.openInput("test-store"));
            assertEquals(value, input.readInt());
            assertEquals(value * 10L, input.readLong());
            assertEquals(-1, input.read());
        }
        OutputStream output = RecordStorage.openOutput("test-store");
        new DataOutputStream(output).writeShort(5); // shorter than the 10-byte mark of compressed data
        RecordStorage.writeRecord(output, false);
        assertEquals(5, new DataInputStream(RecordStorage.openInput("test-store")).readShort());
    }

    @Test
    public void splitCutsAtEachWholeDelimiter()
    {
        // Two delimiters with nothing between them give an empty string, so four parts come back,
        // not three.
        assertArrayEquals(new String[] { "en", "fr", "", "de" }, StringUtils.split("en, fr, , de", ", "));
    }
}
