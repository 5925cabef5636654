/*
 * Forwards every click on the view it is set on to togglePlayback of the LawDetailActivity given
 * at construction.
 */
package com.ek.kbiblece;

import android.view.View;

class DetailClickListener implements View.OnClickListener {


    private final LawDetailActivity activity;

    DetailClickListener( LawDetailActivity activity ){
        this.activity = activity;
    }

    @Override
    public void onClick( View view ) {
        activity.togglePlayback();
    }



}
