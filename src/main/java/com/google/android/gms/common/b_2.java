/*
 * Hands a byte array to ByteBlobBase and supplies computeBytes through ByteCodec.toBytes.
 */
package com.google.android.gms.common;

final class b_2 extends bytes.ByteBlobBase {
  b_2(byte[] cert) {
    super(cert);
  }

  @Override
  protected byte[] computeBytes() {
    return bytes.ByteCodec.toBytes("");
  }
}
