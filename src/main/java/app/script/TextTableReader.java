/*
 * Loads a string table from a text resource whose first line holds the entry count in decimal and
 * whose following non-blank lines are the entries, collected byte by byte and decoded as UTF-8.
 */
package app.script;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class TextTableReader {

    /**
     * Reads one line. An '&' anywhere returns "&" at once, and a line of only spaces returns the
     * interned empty string. End of stream ends the last line; past it, EOFException is thrown.
     */
    private static String readToken(InputStream stream) throws IOException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        boolean isEmpty = true;

        while (true) {
            int ch;
            if ((ch = stream.read()) == '&') {
                return "&";
            }
            // Only end of stream with nothing buffered throws, so a last line without a newline is
            // still returned.
            if (ch == -1 && buffer.size() == 0) {
                throw new EOFException();
            }
            if (ch == '\n' || ch == '\r' || ch == -1) {
                break;
            }
            if (ch != ' ') {
                isEmpty = false;
            }

            buffer.write(ch);
        }

        if (isEmpty) {
            return "";
        }

        byte[] arr = buffer.toByteArray();
        buffer.reset();
        buffer.close();
        return new String(arr, "UTF-8");
    }

    private static int powerOfTen(int power) {
        int result = 1;

        for (int i = 0; i < power; i++) {
            result *= 10;
        }

        return result;
    }

    /**
     * Sums digit values by place: "123" gives 1*100 + 2*10 + 3 = 123. Sign, spaces and non-digits
     * are not checked, and "" gives 0.
     */
    private static int parseDecimal(String str) {
        int value = 0;
        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            value += (chars[i] - 48) * powerOfTen(chars.length - i - 1);
        }

        return value;
    }

    public static final String[] loadStringArray(String s)
            throws IOException {

        // s.getClass() is String.class, so a relative path resolves against the java.lang package.
        InputStream inputstream = s.getClass().getResourceAsStream(s);
        int count = parseDecimal(readToken(inputstream));
        // A count of 0, or a blank first line, yields null instead of an array.
        if (count == 0) {
            return null;
        }
        String[] result = new String[count];
        for (int i = 0; i < count; ) {
            String token;
            // Identity works because readToken returns the literal "", so blank lines and the
            // empty token between \r and \n are skipped; too few entries end in EOFException.
            if ((token = readToken(inputstream)) != "")
                result[i++] = token;
        }
        inputstream.close();
        return result;
    }

}
