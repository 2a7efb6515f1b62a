package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

/** Byte payload whose computed bytes are decoded from an empty string. */
final class La extends ByteBlobBase {
  La(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected byte[] computeBytes() {
    return ByteCodec.toBytes("");
  }
}
