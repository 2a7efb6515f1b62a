package com.google.android.gms.common;

final class dd extends bytedata.BytesHolder {
    dd(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        return bytedata.BytesDecoder.decode("");
    }
}
