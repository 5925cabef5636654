/*
 * OK of the dialog shown after a refusal: closes the start screen given at construction, leaving
 * the user to grant the permissions in the system settings.
 */
package com.ek.kbiblece;

import android.content.DialogInterface;

class SelfPermissionDialogListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    SelfPermissionDialogListener( MainActivity activity ){
        this.activity = activity;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        activity.finish();
    }
}
