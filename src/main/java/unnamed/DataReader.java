package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level resource as text: integers separated by anything else, with # starting a comment
 * that runs to the end of the line. The first integer is the file's version. A missing resource or
 * a read past the end fails with a RuntimeException.
 */
public final class DataReader {
    private final InputStream in;
    private final int version;

    public DataReader(String path) {
        in = getClass().getResourceAsStream(path);
        version = readInt();
    }

    public final int version() {
        return version;
    }

    public final int readInt() {
        try {
            int c = in.read();
            while (c != '-' && (c < '0' || c > '9')) {
                if (c < 0) {
                    throw new RuntimeException("level data ends early");
                }
                if (c == '#') {
                    while (c != '\n' && c >= 0) {
                        c = in.read();
                    }
                } else {
                    c = in.read();
                }
            }
            boolean negative = c == '-';
            if (negative) {
                c = in.read();
            }
            int value = 0;
            while (c >= '0' && c <= '9') {
                value = value * 10 + c - '0';
                c = in.read();
            }
            return negative ? -value : value;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * The next integer; the levels hold only text integers, so this is readInt.
     */
    public final int readByte() {
        return readInt();
    }

    public final void skip() {
        readInt();
    }
}
