/*
 * Wraps the response in a character-counting filter and hands that filter to Gson's JsonReader, so
 * the parser reads through it. contentLength reports how many characters the parser has pulled
 * from the response so far.
 */
package app.stream;

import com.google.gson.stream.JsonReader;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A streaming JSON reader over a server response that counts the characters it read.
 */
public class ContentReader extends JsonReader {

    private final CountingReader counter;

    public ContentReader(final Reader in) {
        // The counter is built before the private constructor runs, so that constructor can pass
        // it to super and also keep it in a field.
        this(new CountingReader(in));
    }

    private ContentReader(final CountingReader counter) {
        super(counter);
        this.counter = counter;
    }

    /**
     * The characters read from the response so far.
     */
    public long contentLength() {
        return counter.count;
    }

    private static class CountingReader extends FilterReader {

        long count = 0;

        CountingReader(final Reader in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            final int c = super.read();
            // At end of stream read returns -1, and that is not counted.
            if (c >= 0) {
                count++;
            }
            return c;
        }

        @Override
        public int read(final char[] buffer, final int offset, final int length) throws IOException {
            final int n = super.read(buffer, offset, length);
            // A result of 0, or -1 at end of stream, adds nothing; otherwise n characters were
            // read, so n is added.
            if (n > 0) {
                count += n;
            }
            return n;
        }
    }
}
