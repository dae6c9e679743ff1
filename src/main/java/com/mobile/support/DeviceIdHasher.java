package com.mobile.support;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * One-way hashing of device identifiers, so that raw ids never leave the device, and the random id
 * used where the device gives none.
 */
public final class DeviceIdHasher {

    private DeviceIdHasher() {

    }

    /**
     * Lowercase hex of the MD5 digest of the UTF-8 bytes, 32 characters. The same input gives the
     * same value on every run; an empty string is hashed like any other value.
     */
    public static String hashValue(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(Character.forDigit((b >> 4) & 0xf, 16));
                builder.append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5 and UTF-8.
            throw new AssertionError(e);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new random id, which the callers store so that it stays the same across runs.
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
