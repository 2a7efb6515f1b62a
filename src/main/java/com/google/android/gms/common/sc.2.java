/*
 * ByteBlobBase subclass storing given bytes, with computeBytes encoding a literal through
 * ByteCodec.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class sc extends ByteBlobBase {
    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }

    sc(byte[] data) {
        super(data);
    }
}
