/*
 * On Android 6.0 (API 23) and later, each resume collects the entries of needPermissions not yet
 * granted and asks for them in one system request. Once any answer for that request code comes
 * back, isNeedCheck turns false. From then on later resumes stop asking, whether the user granted
 * or denied.
 */
package com.galrerio.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * On resume asks for the location, storage and phone-state permissions not yet granted.
 */
public class CheckPermissionsActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Protected so a subclass can replace the list before onResume runs.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 permissions are granted at install, so there is nothing to ask.
        if (isNeedCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<String>();
            for (String permission : needPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // When everything is already granted, no request is made and isNeedCheck stays true,
            // so the check repeats on each resume.
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // grantResults is not read, so a denial also ends the checks.
            isNeedCheck = false;
        }
    }
}
