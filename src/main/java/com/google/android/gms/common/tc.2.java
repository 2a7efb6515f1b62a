/*
 * Package-private ByteBlobBase holding given bytes; computeBytes returns ByteCodec's encoding of a
 * literal.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class tc extends ByteBlobBase {
    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }

    tc(byte[] data) {
        super(data);
    }
}
