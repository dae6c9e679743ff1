/*
 * Encodes bytes into standard Base64 characters written straight into a caller-sized buffer, and
 * leaves count holding how many bytes were written. process packs each 3 input bytes into a 24-bit
 * value and emits four 6-bit alphabet lookups, then pads a 1- or 2-byte remainder with '='. Bytes
 * kept in tailBuffer from an earlier call, counted by state, would be joined to the front of the
 * new input, but the constructor starts state at 0, so a fresh encoder begins directly with the
 * input. Line wrapping every 19 groups is driven by groupsUntilNewline, which the constructor sets
 * negative so it never reaches zero.
 */
package com.mobile.support;

final class Base64Encoder extends Base64Coder {

    /**
     * Number of four-character groups per output line (up to 76 chars + newline).
     */
    static private final int LINE_GROUPS = 19;

    /**
     * Gates the closing checks in process; they run only when assertions are enabled for
     * Base64Codec.
     */
    private static boolean assertionsDisabled = !Base64Codec.class.desiredAssertionStatus();    
    /**
     * Groups left before a newline is written; starting at -1 it only counts further down, so the
     * zero check never fires and the output has no newlines.
     */
    private int groupsUntilNewline;
    /**
     * Up to two leftover bytes that get joined to the front of the next input.
     */
    private final byte[] tailBuffer;
    /**
     * How many bytes of tailBuffer are in use, 0 to 2; process must end with it back at 0.
     */
    private int state;
    private final byte[] alphabet;
    
    /** Creates an encoder with the standard alphabet; the negative line counter disables line wrapping. */
    public Base64Encoder() {
        buffer = null;
        alphabet = STANDARD_ALPHABET;
        tailBuffer = new byte[2];
        state = 0;
        groupsUntilNewline = -1;
    }
    
    /**
     * Reads |input| from index 0 to |input_len|-1 (inclusive). buffer is allocated by the
     * caller.
     */
    public final boolean process(byte[] input, int input_len) {
        // Local copies; the line counter is written back to the field at the end so a later call
        // continues the same count.
        final byte[] alphabet = this.alphabet;
        final byte[] output = this.buffer;

        int groupsUntilNewline = this.groupsUntilNewline;
        int input_index = 0;
        int output_index = 0;

        // -1 means no group was completed from leftover bytes; the variable is reused below as the
        // end index of the full-group loop.
        int tailSymbol = -1;
        switch (state) {
        case 1:
            // With one leftover byte, two fresh bytes are needed to finish the group.
            if (input_index + (3 - 1) <= input_len) {
                tailSymbol = ((tailBuffer[0] & 0xff) << 16)
                       | ((input[0 + input_index] & 0xff) << 8)
                       | (input[1 + input_index] & 0xff);
                state = 0;
                input_index += (3-1);
            }
            break;
        case 2:
            if (input_index + (3 - 2) <= input_len) {
                tailSymbol = ((tailBuffer[0] & 0xff) << 16)
                       | ((tailBuffer[1] & 0xff) << 8)
                       | (input[0 + input_index] & 0xff);
                state = 0;
                input_index += (3-2);
            }
            break;
        }
        if (tailSymbol != -1) {
            output[output_index++] = alphabet[( tailSymbol >> 3*6 ) & 0x3f];
            output[output_index++] = alphabet[( tailSymbol >> 2*6 ) & 0x3f];
            output[output_index++] = alphabet[( tailSymbol >> 1*6 ) & 0x3f];
            output[output_index++] = alphabet[tailSymbol & 0x3f];
            // If we're at the end of a line (76 chars), add a newline.
            if (--groupsUntilNewline == 0) {
                output[output_index++] = (byte) '\n';
                groupsUntilNewline = LINE_GROUPS;
            }
        }

        // Loop end is the last index that still leaves whole 3-byte groups, e.g. 8 bytes from
        // index 0 give 6, leaving 2 for the padded tail.
        for (tailSymbol = input_index + ((input_len - input_index) / 3) * 3;
             input_index < tailSymbol;
             input_index += 3) {
            // Midsize chunks of data (3 bytes).
            int symbol = ((input[input_index + 0] & 0xff) << 16)
                    | ((input[input_index + 1] & 0xff) << 8)
                    | (input[input_index + 2] & 0xff);
            // Four 6-bit slices taken from high to low; bytes 0x4D 0x61 0x6E give 19, 22, 5, 46,
            // which is "TWFu".
            output[output_index++] = alphabet[( symbol >> 3*6 ) & 0x3f];
            output[output_index++] = alphabet[( symbol >> 2*6 ) & 0x3f];
            output[output_index++] = alphabet[( symbol >> 1*6 ) & 0x3f];
            output[output_index++] = alphabet[symbol & 0x3f];
            if (--groupsUntilNewline == 0) {
                output[output_index++] = (byte) '\n';
                groupsUntilNewline = LINE_GROUPS;
            }
        }

        // With state 0 this means exactly one input byte remains after the full groups.
        if (input_index - state == input_len - 1) {
                // There is exactly one byte left in the input stream.
                int val = ((state > 0)
                        ? tailBuffer[0]
                        : input[input_index++]) & 0xff;
                // Shifting 8 bits up to 12 lets them split into two 6-bit symbols; 0x4D becomes
                // 0x4D0, giving 19 and 16, so "TQ==" after padding.
                val <<= 4;
                state -= ((state > 0) ? 1 : 0);
                output[output_index++] = alphabet[(val >> 6) & 0x3f];
                output[output_index++] = alphabet[val & 0x3f];
                output[output_index++] = (byte) '=';
                output[output_index++] = (byte) '=';
        } else if (input_index - state == input_len - 2) {
                // There are exactly two bytes left in the input stream.
                int tailIndex = 0;
                // Two bytes, taken from tailBuffer first when state says leftovers exist, form 16
                // bits; shifted left by 2 they make 18 bits for three symbols, e.g. 0x4D61 gives
                // "TWE=". tailIndex counts the leftover bytes used so state can be reduced by that
                // many.
                int val = (((state > 1)
                        ? tailBuffer[tailIndex++]
                        : input[input_index++]) & 0xff) << 8;
                val |= ((state > 0)
                        ? tailBuffer[tailIndex++]
                        : input[input_index++]) & 0xff;
                val <<= 2;
                state -= tailIndex;
                output[output_index++] = alphabet[(val >> 12) & 0x3f];
                output[output_index++] = alphabet[(val >> 6) & 0x3f];
                output[output_index++] = alphabet[val & 0x3f];
                output[output_index++] = (byte) '=';
        }

        // Checks that every leftover byte and every input byte was consumed.
        if (!(assertionsDisabled || (state == 0))) {
            throw new AssertionError();
        }
        if (!(assertionsDisabled || (input_index == input_len))) {
            throw new AssertionError();
        }

        // count is what the caller uses as the encoded length.
        this.count = output_index;
        this.groupsUntilNewline = groupsUntilNewline;
        // Always reports success; the encoder has no failing path.
        return true;
    }

    /**
     * Mapping table from 6-bit nibbles to Base64 characters.
     */
    static private final byte[] STANDARD_ALPHABET = {
            (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', 
            (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', 
            (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', 
            (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', 
            (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', 
            (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', 
            (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', 
            (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', 
            (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', 
            (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/' };

    /**
     * URL-safe mapping table; not used by this encoder.
     */
    static private final byte[] URL_SAFE_ALPHABET = {
            (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G',
            (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N',
            (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U',
            (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z',
            (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g',
            (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
            (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u',
            (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
            (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5',
            (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '-', (byte) '_' };
}
