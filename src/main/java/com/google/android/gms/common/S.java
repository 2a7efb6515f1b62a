/*
 * A final subclass of ByteBlobBase that passes its byte array to the base constructor and
 * overrides computeBytes.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class S extends ByteBlobBase {
    S(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
