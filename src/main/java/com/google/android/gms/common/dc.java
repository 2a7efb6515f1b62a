/*
 * Passes a byte array to ByteBlobBase and overrides computeBytes to return the ByteCodec
 * conversion of a fixed literal.
 */
package com.google.android.gms.common;

final class dc extends bytes.ByteBlobBase {
    dc(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return bytes.ByteCodec.toBytes("");
    }
}
