/*
 * Static string and resource helpers; GameClock extends this class as its base.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

public abstract class StringUtils {
    static {
        new Vector();
    }
    
    /**
     * Replaces only the first occurrence, so replace("a-b-c", "-", "+") gives "a+b-c". A null
     * argument or no match returns the original unchanged. An empty search string matches at index
     * 0, so the replacement is prepended.
     */
    public static final String replace(String original, String searchString, String replacement) {
        final StringBuffer stringBuffer = new StringBuffer();
        if (original != null && searchString != null && replacement != null) {
            final int searchIndex = original.indexOf(searchString);
            final int searchLength = searchString.length();
            if (searchIndex == -1) {
                return original;
            }
            if (searchIndex != 0) {
                final String prefix = original.substring(0, searchIndex);
                stringBuffer.append(prefix);
            }
            stringBuffer.append(replacement);
            if (original.length() > searchIndex + searchLength) {
                final String suffix = original.substring(searchIndex + searchLength);
                stringBuffer.append(suffix);
            }
            return stringBuffer.toString();
        }
        return original;
    }
    
    /**
     * The first pass counts delimiters to size the array, and the second pass fills it. Adjacent
     * delimiters leave empty strings, so split("a,,b", ",") gives a, an empty string and b. Text
     * with no delimiter gives one element.
     */
    public static final String[] split(String text, String delimiter) {
        int searchIndex = 0;
        int index = 0;
        int count = 0;
        while ((index = text.indexOf(delimiter, searchIndex)) != -1) {
            ++count;
            searchIndex = index + delimiter.length();
        }
        ++count;
        final String[] result = new String[count];
        searchIndex = 0;
        int slot = 0;
        while ((index = text.indexOf(delimiter, searchIndex)) != -1) {
            final String segment = text.substring(searchIndex, index);
            result[slot++] = segment;
            searchIndex = index + delimiter.length();
        }
        final String lastSegment = text.substring(searchIndex);
        result[slot] = lastSegment;
        return result;
    }
    
    public static final InputStream getResourceStream(String resourcePath) {
        if (!resourcePath.startsWith("file:///")) {
            return resourcePath.getClass().getResourceAsStream(resourcePath);
        }
        return null;
    }
}
