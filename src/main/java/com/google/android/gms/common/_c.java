/*
 * Extends ByteBlobBase; its constructor passes the given bytes up, and its computeBytes override
 * returns what ByteCodec.toBytes yields for a literal.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class _c extends ByteBlobBase {
    _c(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
