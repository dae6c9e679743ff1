/*
 * Shared output state for the Base64 encoder: bytes written and target buffer.
 */
package com.mobile.support;

abstract class Base64Coder {

    public int count;
    public byte[] buffer;

}
