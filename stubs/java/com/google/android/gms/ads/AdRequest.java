// Stand-in for Google Mobile Ads' AdRequest (no registry serves a usable build): the test devices
// it is built with matter only to an ad server, which is not reached.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The id is dropped here; the real builder records it in the request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
