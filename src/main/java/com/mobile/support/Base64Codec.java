package com.mobile.support;

import java.io.UnsupportedEncodingException;

/**
 * Static Base64 helpers. encode writes no line breaks and pads with '='.
 */
public class Base64Codec {
    private static boolean ASSERTIONS_DISABLED = !Base64Codec.class
            .desiredAssertionStatus();

    private Base64Codec() {

    }

    /**
     * Base64-encodes the given data and returns a newly allocated String with
     * the result.
     *
     * @param input the data to encode
     */
    public static String encode(byte[] input) {
        try {
            int inputLength = input.length;
            Base64Encoder coder = new Base64Encoder();
            // Four characters per started group of three bytes: 5 bytes give 4 + 4 = 8 characters.
            // Null input throws at input.length, and empty input yields an empty string.
            int outputLen = (inputLength / 3) * 4;
            if (inputLength % 3 > 0) {
                outputLen += 4;
            }
            coder.buffer = new byte[outputLen];
            coder.process(input, inputLength);
            // When assertions are on, this checks that the encoder filled the buffer exactly. The
            // size above leaves no room for newlines.
            if (!(ASSERTIONS_DISABLED || (coder.count == outputLen))) {
                throw new AssertionError();
            }
            // The alphabet and padding are all ASCII, so this charset always covers them. The
            // catch only satisfies the checked exception.
            return new String(coder.buffer, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Decodes the Base64-encoded data in input and returns a new byte array
     * with the result.
     *
     * @param encoded the data to decode
     * @throws IllegalArgumentException if the input contains
     *                                  incorrect padding
     */
    public static byte[] decode(String encoded) {
        byte[] input = encoded.getBytes();
        int inputLength = input.length;

        // Allocate space for the most data the input could represent.
        // (It could contain less if it contains whitespace, etc.)
        Base64Decoder decoder = new Base64Decoder(
                new byte[inputLength * 3 / 4]);
        // Eight input characters allow six bytes. A false result means bad input and becomes
        // IllegalArgumentException.
        if (!decoder.process(input, inputLength)) {
            throw new IllegalArgumentException("bad base-64");
        }
        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.count == decoder.buffer.length) {
            return decoder.buffer;
        }
        // Need to shorten the array, so allocate a new one of the
        // right size and copy.
        byte[] temp = new byte[decoder.count];
        System.arraycopy(decoder.buffer, 0, temp, 0, decoder.count);
        return temp;
    }
}
