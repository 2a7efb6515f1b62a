/*
 * Passes a byte array to ByteBlobBase and supplies computed bytes from ByteCodec.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class gb extends ByteBlobBase {
	gb(byte[] data) {
		super(data);
	}

	@Override
	protected byte[] computeBytes() {
		return ByteCodec.toBytes("");
	}
}
