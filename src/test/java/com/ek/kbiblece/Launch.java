package com.ek.kbiblece;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host does, Robolectric launching MainActivity, and prints what the first
 * screen shows. Not a test: run it alone, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Screen: " + activity.getTitle());
        for (int id : new int[] { R.id.txtRPContent, R.id.txtRPContent2, R.id.btnRPOk }) {
            System.out.println("  " + ((TextView) activity.findViewById(id)).getText());
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
