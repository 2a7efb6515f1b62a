package com.google.android.gms.common;

final class bc extends a_2.da {
  bc(byte[] cert) {
    super(cert);
  }

  @Override
  protected byte[] b() {
    return a_2.a_3.a("");
  }
}
