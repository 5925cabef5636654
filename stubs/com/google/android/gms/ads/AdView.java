/*
 * Stand-in for the ad service's banner view: a plain View that layouts can inflate, with only the
 * members the app calls. It fetches and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the request; no ad is fetched. */
    public void loadAd(AdRequest request) {
    }

    /** Called where the app destroys the banner; the stand-in holds nothing to free. */
    public void destroy() {
    }
}
