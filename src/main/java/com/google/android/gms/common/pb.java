/*
 * Wraps a byte array in a ByteBlobBase subclass whose computeBytes result comes from ByteCodec.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class pb extends ByteBlobBase {
   pb(byte[] bytes) {
      super(bytes);
   }

   @Override
   protected final byte[] computeBytes() {
      return ByteCodec.toBytes("");
   }
}
