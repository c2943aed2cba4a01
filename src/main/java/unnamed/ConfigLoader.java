/*
 * Loads numbered option rows from a bundled text resource into public static fields that other
 * classes read directly. parseResource splits the stream into lines and indexes each line by the
 * integer before its first comma. It then fills every field through readFlag and readInt, which go
 * through readField and its one-row cache. The table is dropped after filling, so reads give real
 * values only during load; afterwards readFlag returns false and readInt returns -999. Any
 * exception while reading or parsing makes load return false, and fields set before the failure
 * keep their new values.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

// Reads the comma-separated option rows of "/boxal.inf" (first column is the
// option number) into static flags and values.
public final class ConfigLoader {
    public static boolean option1;
    public static boolean option2;
    public static int option2Value;
    public static boolean option11;
    public static int option11Value;
    public static boolean hideOnPause;
    public static boolean option21;
    public static int option21Value1;
    public static int option21Value2;
    public static boolean option25;
    public static boolean option26;
    public static boolean option41;
    public static int option41Value1;
    public static int option41Value2;
    public static int option41Value3;
    public static int option41Value4;
    public static int option41Value5;
    public static int option41Value6;
    public static int option41Value7;
    static int option41Value9;
    static int option41Value11;
    static int option41Value12;
    static int option41Value13;
    static int option41Value15;
    public static boolean option74;
    public static int option74Value;
    public static boolean option77;
    public static boolean option78;
    public static boolean option83;
    public static boolean option208;
    public static boolean option131;
    public static boolean option131Flag;
    public static boolean unusedFlag;
    public static boolean option279;
    public static boolean option284;
    public static boolean option285;
    public static boolean option300;
    public static boolean forwardNotifyEvents;

    /**
     * Line text keyed by Integer row number; it exists only while parseResource runs.
     */
    private static Hashtable lineTable = null;
    /**
     * Row number whose text is held in cachedLine, or -1 when nothing is cached.
     */
    private static int cachedKey = -1;
    private static String cachedLine;

    public static boolean load() {
        return parseResource("/boxal.inf");
    }

    private static boolean parseResource(String path) {
        try {
            // String.class resolves the absolute path against the classpath root.
            InputStream open = path.getClass().getResourceAsStream(path);
            if (open == null) {
                System.out.println("no stream");
                return false;
            }
            try {
                StringBuffer buf = new StringBuffer();
                lineTable = new Hashtable();
                int c;
                // At the end of the stream, a non-empty buffer is flushed as if a newline
                // followed, so a last line without a newline is still indexed.
                while ((c = open.read()) != -1 || buf.length() > 0) {
                    char ch = c == -1 ? '\n' : (char) c;
                    if (ch == '\n') {
                        String line = buf.toString();
                        int comma = line.indexOf(',');
                        // Without a comma, the key is the line minus its last character, so "13x"
                        // gives 13. An empty line makes substring fail and the load return false.
                        if (comma == -1) {
                            comma = line.length() - 1;
                        }
                        // A repeated row number replaces the earlier line, and a key that is not
                        // an integer throws and fails the load.
                        lineTable.put(
                            new Integer(Integer.parseInt(line.substring(0, comma))),
                            line);
                        buf.delete(0, buf.length());
                    } else {
                        buf.append(ch);
                    }
                }
                open.close();
                // Each field is read from its own row: readFlag gives true for a row that exists,
                // and readInt gives column col parsed as an integer, or -999.
                forwardNotifyEvents = readFlag(232, 0);
                option1 = readFlag(1, 0);
                option2 = readFlag(2, 0);
                option2Value = readInt(2, 1);
                readFlag(3, 0);
                option11 = readFlag(11, 0);
                option11Value = readInt(11, 1);
                readFlag(12, 0);
                hideOnPause = readFlag(13, 0);
                readFlag(14, 0);
                option21 = readFlag(21, 0);
                option21Value1 = readInt(21, 1);
                option21Value2 = readInt(21, 2);
                readFlag(22, 0);
                option25 = readFlag(25, 0);
                option26 = readFlag(26, 0);
                readFlag(27, 0);
                readFlag(28, 0);
                option41 = readFlag(41, 0);
                option41Value1 = readInt(41, 1);
                option41Value2 = readInt(41, 2);
                option41Value3 = readInt(41, 3);
                option41Value4 = readInt(41, 4);
                option41Value5 = readInt(41, 5);
                option41Value6 = readInt(41, 6);
                option41Value7 = readInt(41, 7);
                // The value is discarded, but a non-numeric column still throws
                // NumberFormatException and fails the load.
                readInt(41, 8);
                option41Value9 = readInt(41, 9);
                readInt(41, 10);
                option41Value11 = readInt(41, 11);
                option41Value12 = readInt(41, 12);
                option41Value13 = readInt(41, 13);
                readInt(41, 14);
                option41Value15 = readInt(41, 15);
                readInt(41, 16);
                readInt(41, 17);
                readInt(41, 18);
                readInt(41, 19);
                readFlag(61, 0);
                readFlag(73, 0);
                option74 = readFlag(74, 0);
                option74Value = readInt(74, 1);
                option77 = readFlag(77, 0);
                option78 = readFlag(78, 0);
                readFlag(79, 0);
                readFlag(80, 0);
                readFlag(81, 0);
                readFlag(82, 0);
                option83 = readFlag(83, 0);
                option131 = readFlag(131, 0);
                // True only when column 1 of row 131 is exactly 1; a missing value gives -999 and
                // so false.
                option131Flag = readInt(131, 1) == 1;
                option208 = readFlag(208, 0);
                readFlag(213, 0);
                readFlag(231, 0);
                option279 = readFlag(279, 0);
                option284 = readFlag(284, 0);
                option285 = readFlag(285, 0);
                option300 = readFlag(300, 0);
                // Dropping the table frees the lines; later reads see null and return the
                // defaults.
                lineTable = null;
                return true;
            } catch (Exception e) {
                System.out.println(e.toString());
                open.close();
                return false;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            return false;
        }
    }

    // Flag helper: key present and non-empty => true.
    private static boolean readFlag(int key, int col) {
        if (lineTable == null) {
            return false;
        }
        String v = readField(key, 0);
        if (v == null) {
            return false;
        }
        if (v.equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Returns -999 for a missing table, row or column, or a blank field; otherwise it uses
     * Integer.valueOf, which throws on text that is not a whole number.
     */
    private static int readInt(int key, int col) {
        if (lineTable == null) {
            return -999;
        }
        String v = readField(key, col);
        if (v == null) {
            return -999;
        }
        if (v.equals("")) {
            return -999;
        }
        return Integer.valueOf(v).intValue();
    }

    // Returns the trimmed comma-separated column of a row; the last row looked up is cached.
    private static String readField(int key, int col) {
        if (lineTable == null) {
            return null;
        }
        // Consecutive reads of the same row, such as the twenty reads of row 41, reuse cachedLine
        // instead of looking the row up again.
        if (cachedKey != key) {
            cachedLine = (String) lineTable.get(new Integer(key));
            if (cachedLine == null) {
                cachedKey = -1;
                return null;
            }
            cachedKey = key;
        }
        int start = -1;
        for (int i = 0; i < col; i++) {
            int next = cachedLine.indexOf(',', start + 1);
            // Fewer commas than col means the column does not exist.
            if (next == -1) {
                return null;
            }
            start = next;
        }
        int end = cachedLine.indexOf(',', start + 1);
        if (end == -1) {
            return cachedLine.substring(start + 1).trim();
        }
        return cachedLine.substring(start + 1, end).trim();
    }
}
