package com.google.android.gms.common;

final class ec extends bytedata.BytesHolder {
    ec(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        return bytedata.BytesDecoder.decode("");
    }
}
