/*
 * Passes its byte array to the base class and supplies computeBytes from a codec-converted string
 * literal.
 */
package com.google.android.gms.common;

final class c_2 extends bytes.ByteBlobBase{

  c_2(byte[] blobSource) {
    super(blobSource);
  }

  @Override
  protected byte[] computeBytes() {
    return bytes.ByteCodec.toBytes("");
  }

}
