// Stand-in for Google Mobile Ads' AdRequest: an empty request object made by its Builder; there is
// no ad network on this device, so it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
