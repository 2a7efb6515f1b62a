package com.google.android.gms.common;

import support.ByteData;
import support.ByteStrings;

final class Aa extends ByteData {
    Aa(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return ByteStrings.toBytes("");
    }
}
