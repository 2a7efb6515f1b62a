/*
 * Passes its byte array to the base class and supplies computeBytes from a codec-converted string
 * literal.
 */
package com.google.android.gms.common;

final class cd extends bytes.ByteBlobBase{

  cd(byte[] blobSource) {
    super(blobSource);
  }

  @Override
  protected byte[] computeBytes() {
    return bytes.ByteCodec.toBytes("");
  }

}
