/*
 * The start screen's OK button: asks for the app's permissions again through the MainActivity
 * given at construction.
 */
package com.ek.kbiblece;

import android.view.View;

class OkButtonClickListener implements View.OnClickListener {

    private final MainActivity activity;

    OkButtonClickListener( MainActivity activity ){
        this.activity = activity;
    }

    @Override
    public void onClick( View view ) {
        activity.requestPermissions();
    }
}
