package com.google.android.gms.common;

final class b_2 extends a_2.da {
  b_2(byte[] cert) {
    super(cert);
  }

  @Override
  protected byte[] b() {
    return a_2.a_3.a("");
  }
}
