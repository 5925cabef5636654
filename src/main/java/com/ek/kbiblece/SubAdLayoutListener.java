/*
 * Global-layout listener of the chapter list's banner: gives the ad container relSubAd of the
 * LawSubActivity given at construction the banner's measured height.
 */
package com.ek.kbiblece;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class SubAdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final LawSubActivity activity;

    SubAdLayoutListener( LawSubActivity activity ){
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        int height = activity.subAdView.getMeasuredHeight();
        ViewGroup.LayoutParams params = activity.adLayout.getLayoutParams();

        // Set only on a change, since setting the height lays the screen out again.
        if (params.height != height) {
            params.height = height;
            activity.adLayout.setLayoutParams(params);
        }
    }
}
