/*
 * Passes a byte array up to ByteBlobBase and overrides computeBytes to return ByteCodec.toBytes
 * output.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class yb extends ByteBlobBase {
	yb(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected byte[] computeBytes() {
		return ByteCodec.toBytes("");
	}
}
