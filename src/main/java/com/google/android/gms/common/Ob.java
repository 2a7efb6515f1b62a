/*
 * Holds raw bytes through ByteBlobBase; its computeBytes override returns ByteCodec.toBytes
 * applied to one fixed string literal.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class Ob extends ByteBlobBase {
    Ob(byte[] rawBytes) {
        super(rawBytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
