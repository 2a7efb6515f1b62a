/*
 * Hands its byte array to ByteBlobBase and overrides computeBytes to return ByteCodec.toBytes of a
 * constant string.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class Wa extends ByteBlobBase {
    Wa(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
