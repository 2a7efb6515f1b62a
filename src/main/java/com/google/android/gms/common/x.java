package com.google.android.gms.common;

import util.ByteBlobBase;
import util.ByteCodec;

final class x extends ByteBlobBase {
	x(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected byte[] defaultBytes() {
		return ByteCodec.encode("");
	}
}
