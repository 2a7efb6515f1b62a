/*
 * ByteBlobBase subclass where the constructor passes data up and computeBytes encodes a literal.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class t extends ByteBlobBase {
    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }

    t(byte[] data) {
        super(data);
    }
}
