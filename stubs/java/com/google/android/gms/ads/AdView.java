// Stand-in for Google Mobile Ads' banner view (no registry serves a usable build): it takes the
// request and shows nothing, as no ad server is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener adListener;
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Only keeps the request; the real view fetches an ad and calls the listener.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    /** True once a request was made; no ad ever arrives. */
    public boolean isLoading() {
        return request != null;
    }
}
