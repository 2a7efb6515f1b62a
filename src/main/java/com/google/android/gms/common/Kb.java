package com.google.android.gms.common;

import blobs.ByteBlobBase;
import blobs.ByteCodec;

/** Byte payload whose computed bytes are decoded from an empty string. */
final class Kb extends ByteBlobBase {
  Kb(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected byte[] computeBytes() {
    return ByteCodec.decode("");
  }
}
