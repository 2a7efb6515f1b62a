package com.google.android.gms.common;

import blob.ByteBlobBase;
import blob.ByteCodec;

final class qb extends ByteBlobBase {
   qb(byte[] bytes) {
      super(bytes);
   }

   @Override
   protected final byte[] getBytes() {
      return ByteCodec.decode("");
   }
}
