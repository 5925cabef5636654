/*
 * Entry screen that decides whether the app may go on. It reads the platform's major version into
 * AppGlobals.g_AndroidVersion. On version 6 or later, with any of six permissions not granted, it
 * shows an info dialog handled by AppPermissionDialogListener; otherwise it opens MainMenuActivity
 * at once. requestPermissions asks for the same six permissions under code 101.
 * onRequestPermissionsResult then opens MainMenuActivity when all are granted, or shows a second
 * dialog handled by SelfPermissionDialogListener.
 */
package com.ek.kbiblece;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {
    private TextView contentText;
    private TextView contentText2;
    private Button okButton;

    /**
     * Takes Build.VERSION.RELEASE up to its first dot, e.g. "8.1.0" gives "8" and so 8.
     */
    public static int getAndroidMajorVersion() {
        int version;

        String release = "";

        try {
            release = String.valueOf(Build.VERSION.RELEASE);
            release = release.substring(0, release.indexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }

        version = Integer.valueOf(release);
        return version;
    }

    /**
     * True only when all six results below compare equal to PERMISSION_GRANTED. A single other
     * result makes it false.
     */
    final boolean hasAllPermissions() {
        boolean bRet = false;
        boolean bRet1 = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) ? true : false;
        boolean bRet2 = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) ? true : false;
        boolean bRet3 = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) ? true : false;
        boolean bRet4 = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) ? true : false;
        boolean bRet5 = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) ? true : false;
        boolean bRet6 = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) ? true : false;

        if ( bRet1 && bRet2 && bRet3 && bRet4 && bRet5 && bRet6 )
        {
            bRet = true;
        }

        return bRet;
    }

    /**
     * The array order must match the grantResults indices 0 to 5 checked in
     * onRequestPermissionsResult, and 101 is the code that method switches on.
     */
    final void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.READ_PHONE_STATE , Manifest.permission.ACCESS_WIFI_STATE , Manifest.permission.INTERNET , Manifest.permission.ACCESS_NETWORK_STATE } , 101);
    }

    private void setupOkButton() {
        okButton.setOnClickListener(new OkButtonClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setTitle(getResources().getString(R.string.app_name));

        // 확인 버튼 누를시 OK
        okButton = (Button) findViewById(R.id.btnRPOk);
        // The button must be found before setupOkButton, which sets its listener.
        setupOkButton();

        contentText = (TextView) findViewById(R.id.txtRPContent);
        contentText2 = (TextView) findViewById(R.id.txtRPContent2);

        // The later branch compares this major number against 6, so "6.0" and above take the
        // permission path.
        AppGlobals.g_AndroidVersion = getAndroidMajorVersion();  // 기기의 안드로이드 버전을 확인하여, 6이상의 버전만 권한 요청함

        /**
         * 안드로이드 6.0이상에서 처리해야 하는 가장 큰 이슈는 위험권한인 Dangerous Permission 을 처리하는 방법입니다.
         * 시스템 권한은 앱 설치전에는 묻지 않고 런타임에 앱권한을 사용자 체크를 명시적으로 받아야 합니다.
         * 권한 요청 다이얼로그에서 사용자가 Allow OR Deny 어떤 버튼을 누르느냐에 따라 가능/불가능을 결정하게 된다.
         */
        if ( AppGlobals.g_AndroidVersion >= 6 // 버전 6 이상일 경우
                && !hasAllPermissions() // 다른 상태, 아직 안드로이드 권한이 해당 앱에 권한 허가가 안되어 있을 경우
                )
        {
            // 여기서 권한 허가 확인
            String desc = getResources().getString(R.string.REQUEST_APP_PERMISSION_FOR_APP);

            // onCreate itself does not call requestPermissions. The dialog is given an
            // AppPermissionDialogListener holding this activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.MESSAGE_TITLE_INFO);
            builder.setMessage(desc);
            builder.setPositiveButton(R.string.btn_text_ok, new AppPermissionDialogListener(this));
            builder.show();

        } else {
            /** 정상 구동 실행 시 **/
            Intent intent = new Intent();
            // MainActivity is not finished here, so it stays below MainMenuActivity in the back
            // stack.
            intent.setClass(MainActivity.this, MainMenuActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 101, the one used by requestPermissions, is handled here. Any other code goes
        // to the superclass.
        switch (requestCode) {
            case 101: {

                // Each index checks the permission at the same position in the array sent by
                // requestPermissions.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        && grantResults[4] == PackageManager.PERMISSION_GRANTED
                        && grantResults[5] == PackageManager.PERMISSION_GRANTED
                        ) {
                    // permission was granted
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, MainMenuActivity.class);
                    startActivity(intent);
                } else {
                    // Each flag is true when shouldShowRequestPermissionRationale returns false
                    // for that permission.
                    boolean writeNoRationale = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean readNoRationale = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    boolean phoneNoRationale = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                    boolean wifiNoRationale = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_WIFI_STATE);
                    boolean internetNoRationale = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET);
                    boolean networkNoRationale = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE);

                    // rationale should be shown for at least one permission, or a refused one is
                    // never asked again and only the system settings can grant it
                    if ( !writeNoRationale || !readNoRationale || !phoneNoRationale || !wifiNoRationale || !internetNoRationale || !networkNoRationale
                            || grantResults.length > 0 ) {

                        String desc = getResources().getString(R.string.REQUEST_APP_PERMISSION_BY_SELF);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.MESSAGE_TITLE_INFO);
                        builder.setMessage(desc);
                        builder.setPositiveButton(R.string.btn_text_ok, new SelfPermissionDialogListener(this));
                        builder.show();

                    }

                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
