/*
 * Subclasses ByteBlobBase, passing the constructor's array to the base and overriding computeBytes
 * to convert a fixed string literal through ByteCodec.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class Jb extends ByteBlobBase {
    Jb(byte[] t) {
        super(t);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
