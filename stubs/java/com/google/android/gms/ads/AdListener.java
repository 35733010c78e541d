// Stand-in for Google Mobile Ads' AdListener (no registry serves a usable build): the callbacks the
// app overrides, all doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
