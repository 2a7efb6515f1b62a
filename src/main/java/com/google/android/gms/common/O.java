/*
 * Passes the constructor's byte array to ByteBlobBase and answers computeBytes by converting a
 * constant string through ByteCodec.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class O extends ByteBlobBase {
    O(byte[] rawBytes) {
        super(rawBytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
