package com.mobile.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    private StreamUtils() {

    }

    /**
     * Reads the stream to its end and decodes it with charset, or UTF-8 when charset is null.
     * Returns null for a null stream. The stream is left open: the callers close or consume it.
     */
    public static String readToString(InputStream in, String charset) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            out.write(chunk, 0, read);
        }
        return out.toString(charset == null ? "UTF-8" : charset);
    }
}
