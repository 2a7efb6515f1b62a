package com.google.android.gms.common;

final class dc extends bytedata.BytesHolder {
    dc(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        return bytedata.BytesDecoder.decode("");
    }
}
