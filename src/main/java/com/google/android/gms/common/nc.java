/*
 * Passes a byte array to ByteBlobBase and overrides computeBytes to convert a fixed string with
 * ByteCodec.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class nc extends ByteBlobBase {
    nc(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
