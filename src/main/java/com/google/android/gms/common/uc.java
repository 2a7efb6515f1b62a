/*
 * Passes a byte array to ByteBlobBase and overrides computeBytes to return ByteCodec's encoding of
 * an empty string.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class uc extends ByteBlobBase {
    uc(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        // The result does not depend on the constructor's bytes.
        byte[] defaultBytes = ByteCodec.toBytes("");
        return defaultBytes;
    } 
}
