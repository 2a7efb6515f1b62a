/*
 * Passes a byte array to ByteBlobBase, with computeBytes built from ByteCodec's conversion of an
 * empty string.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class wb extends ByteBlobBase {
    wb(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        // The input is constant, so the bytes given to the constructor play no part.
        byte[] defaultBytes = ByteCodec.toBytes("");
        return defaultBytes;
    } 
}
