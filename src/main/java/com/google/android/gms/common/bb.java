/*
 * Hands a byte array to ByteBlobBase and supplies computeBytes through ByteCodec.toBytes.
 */
package com.google.android.gms.common;

final class bb extends bytes.ByteBlobBase {
  bb(byte[] cert) {
    super(cert);
  }

  @Override
  protected byte[] computeBytes() {
    return bytes.ByteCodec.toBytes("");
  }
}
