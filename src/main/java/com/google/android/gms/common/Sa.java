/*
 * Like S, it hands the constructor's bytes to ByteBlobBase and builds computeBytes through
 * ByteCodec.toBytes.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class Sa extends ByteBlobBase {
    Sa(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
