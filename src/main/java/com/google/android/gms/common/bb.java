package com.google.android.gms.common;

final class bb extends a_2.da {
  bb(byte[] cert) {
    super(cert);
  }

  @Override
  protected byte[] b() {
    return a_2.a_3.a("");
  }
}
