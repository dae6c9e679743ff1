package com.mobile.support;

/**
 * Decodes the standard Base64 alphabet into a buffer the caller sizes. Whitespace is skipped, and
 * a final group may come with its '=' padding or without it.
 */
final class Base64Decoder extends Base64Coder {

    /**
     * Marks in DECODE for bytes that are not alphabet symbols.
     */
    private static final int SKIP = -1;
    private static final int EQUALS = -2;
    private static final int INVALID = -3;

    /**
     * Mapping table from input bytes to 6-bit values, or one of the marks above.
     */
    private static final int[] DECODE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            DECODE[i] = INVALID;
        }
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        for (int i = 0; i < alphabet.length(); i++) {
            DECODE[alphabet.charAt(i)] = i;
        }
        DECODE[' '] = SKIP;
        DECODE['\t'] = SKIP;
        DECODE['\r'] = SKIP;
        DECODE['\n'] = SKIP;
        DECODE['='] = EQUALS;
    }

    public Base64Decoder(byte[] output) {
        buffer = output;
    }

    /**
     * Decodes input[0..input_len-1] into buffer and sets count. Returns false on a byte outside the
     * alphabet, on '=' anywhere but at the end of the last group, or on a group of one symbol.
     */
    public final boolean process(byte[] input, int input_len) {
        final byte[] output = this.buffer;
        int output_index = 0;
        // Bits of the current group, the symbols in it, and the '=' that padded it.
        int value = 0;
        int symbols = 0;
        int padding = 0;
        boolean finished = false;

        for (int i = 0; i < input_len; i++) {
            int d = DECODE[input[i] & 0xff];
            if (d == SKIP) {
                continue;
            }
            if (d == INVALID || finished) {
                return false;
            }
            if (d == EQUALS) {
                // "xx==" and "xxx=" are the only padded forms.
                if (symbols < 2 || symbols + padding >= 4) {
                    return false;
                }
                padding++;
                if (symbols + padding == 4) {
                    output_index = flushTail(output, output_index, value, symbols);
                    finished = true;
                }
                continue;
            }
            if (padding > 0) {
                return false;
            }
            value = (value << 6) | d;
            if (++symbols == 4) {
                output[output_index++] = (byte) (value >> 16);
                output[output_index++] = (byte) (value >> 8);
                output[output_index++] = (byte) value;
                value = 0;
                symbols = 0;
            }
        }

        if (!finished) {
            // A group cut off inside its padding, or a lone symbol, cannot be decoded.
            if (padding > 0 || symbols == 1) {
                return false;
            }
            output_index = flushTail(output, output_index, value, symbols);
        }
        this.count = output_index;
        return true;
    }

    /**
     * Writes the bytes of a last group of two symbols (12 bits, one byte) or three symbols (18
     * bits, two bytes); the bits past the last byte are dropped.
     */
    private static int flushTail(byte[] output, int output_index, int value, int symbols) {
        if (symbols == 2) {
            output[output_index++] = (byte) (value >> 4);
        } else if (symbols == 3) {
            output[output_index++] = (byte) (value >> 10);
            output[output_index++] = (byte) (value >> 2);
        }
        return output_index;
    }
}
