package com.google.android.gms.common;

import blob.ByteBlobBase;
import blob.ByteCodec;

final class pc extends ByteBlobBase {
   pc(byte[] bytes) {
      super(bytes);
   }

   @Override
   protected final byte[] getBytes() {
      return ByteCodec.decode("");
   }
}
