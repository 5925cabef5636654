/*
 * OK of the start screen's info dialog: asks for the app's permissions through the MainActivity
 * given at construction.
 */
package com.ek.kbiblece;

import android.content.DialogInterface;

class AppPermissionDialogListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    AppPermissionDialogListener( MainActivity activity ){
        this.activity = activity;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        activity.requestPermissions();
    }
}
