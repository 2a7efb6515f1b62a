/*
 * Passes a byte array to ByteBlobBase and supplies computed bytes from ByteCodec.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class g extends ByteBlobBase {
	g(byte[] data) {
		super(data);
	}

	@Override
	protected byte[] computeBytes() {
		return ByteCodec.toBytes("");
	}
}
