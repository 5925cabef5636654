/*
 * Robolectric tests of the start screen's permission flow. The info dialog's OK and the screen's
 * OK button must each request the same six permissions, with code 101. Holding all of them at
 * start, or getting all of them in the result, opens the book list. A refusal shows a second
 * dialog, whose OK finishes the screen. Each dialog is taken as the latest one shown and clicked
 * through its positive button. The main looper is then drained so the click's work has run before
 * the checks.
 */
package com.ek.kbiblece;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The exact array, in order, that the request must carry: assertArrayEquals fails on another
     * order or an extra entry. Index 2 is READ_PHONE_STATE, the one that permissionAnswers
     * refuses.
     */
    static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE };

    /**
     * Clicks the positive button of the dialog shown last, then runs the pending main-thread work.
     * It returns the dialog so the caller can check its message.
     */
    private static AlertDialog clickOk() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void assertPermissionsAsked(MainActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 101 is also the request code that permissionAnswers passes to
        // onRequestPermissionsResult.
        assertEquals(101, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
    }

    private static void assertOpened(MainActivity activity, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoDialogOkAsksForThePermissions() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        AlertDialog dialog = clickOk();
        assertEquals(activity.getString(R.string.REQUEST_APP_PERMISSION_FOR_APP),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertPermissionsAsked(activity);
    }

    @Test
    public void allGrantedOpensTheBookList() {
        // Granted before setup, so MainActivity finds every permission already held when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);

        assertOpened(Robolectric.setupActivity(MainActivity.class), MainMenuActivity.class);
    }

    @Test
    public void permissionAnswers() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // granted marks every permission as granted, and refused is a copy with only index 2,
        // READ_PHONE_STATE, denied.
        int[] granted = new int[PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        int[] refused = granted.clone();
        refused[2] = PackageManager.PERMISSION_DENIED;

        // The result callback is called directly with code 101, as the system would call it after
        // the request. With all six granted, it starts MainMenuActivity.
        activity.onRequestPermissionsResult(101, PERMISSIONS, granted);
        assertOpened(activity, MainMenuActivity.class);

        // A refusal never to be asked again has no rationale, and still shows the second dialog.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        activity.onRequestPermissionsResult(101, PERMISSIONS, refused);
        assertNotSame(first, ShadowDialog.getLatestDialog());

        // With the rationale flag on for the refused permission, the next refusal shows the dialog
        // carrying REQUEST_APP_PERMISSION_BY_SELF. Its OK must finish the screen.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_PHONE_STATE, true);
        activity.onRequestPermissionsResult(101, PERMISSIONS, refused);
        AlertDialog dialog = clickOk();
        assertEquals(activity.getString(R.string.REQUEST_APP_PERMISSION_BY_SELF),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okButtonAsksAgain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The button repeats the dialog's request, so the same helper checks both the code and the
        // array.
        activity.findViewById(R.id.btnRPOk).performClick();
        assertPermissionsAsked(activity);
    }
}
