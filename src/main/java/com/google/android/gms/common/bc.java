/*
 * Hands a byte array to ByteBlobBase and supplies computeBytes through ByteCodec.toBytes.
 */
package com.google.android.gms.common;

final class bc extends bytes.ByteBlobBase {
  bc(byte[] cert) {
    super(cert);
  }

  @Override
  protected byte[] computeBytes() {
    return bytes.ByteCodec.toBytes("");
  }
}
