package com.google.android.gms.common;

import util.ByteBlobBase;
import util.ByteCodec;

final class yb extends ByteBlobBase {
	yb(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected byte[] defaultBytes() {
		return ByteCodec.encode("");
	}
}
