/*
 * Requests storage and camera permissions at runtime and tells a listener when the app may
 * proceed. checkAndRequestPermissions asks the system for any that are missing. When all are held,
 * or below Android M where nothing is asked, it relaxes the thread's StrictMode policy and calls
 * onPermissionCheckDone. The Activity must forward its permission results to
 * requestResultCallback. That method re-enters checkAndRequestPermissions once all three are
 * granted, shows a rationale dialog that retries, or sends the user to the app's settings screen.
 */
package com.bralatec.scannergenerator.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionCheck {
    public Activity mActivity;
    /**
     * Request code passed to requestPermissions and matched in requestResultCallback; results
     * carrying any other code are ignored.
     */
    public int REQUEST_PERMISSION = 99;
    public static String TAG = "PermissionCheck";
    public PermissionCheckListener mListener;


    public PermissionCheck(Activity activity) {
        this.mActivity = activity;
    }

    public interface PermissionCheckListener{
        void onPermissionCheckDone();
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    public boolean checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.CAMERA);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (writePermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.CAMERA);

            // A false return means a request is in flight and the outcome arrives later through
            // requestResultCallback; the listener is not called on this path.
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(mActivity, listPermissionsNeeded.toArray
                        (new String[listPermissionsNeeded.size()]), REQUEST_PERMISSION);
                return false;
            }
        }
        // permitAll lets the calling thread do disk or network work without StrictMode checks, and
        // this relaxed thread policy stays in force after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mListener.onPermissionCheckDone();
        return true;
    }

    public void requestResultCallback(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Every entry is seeded with 0, which equals PERMISSION_GRANTED, so a permission
            // missing from the result arrays counts as granted; READ_PHONE_STATE is seeded but
            // never tested.
            HashMap<String, Integer> perms = new HashMap<>();
            // Initialize the map with the permissions
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
            perms.put(Manifest.permission.READ_PHONE_STATE, 0);
            perms.put(Manifest.permission.CAMERA, 0);
            // The system delivers empty arrays when the request is interrupted, and that case is
            // treated as done by calling the listener directly.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    // Results overwrite the seeds by name, so a grant for WRITE_EXTERNAL_STORAGE
                    // plus a denial for CAMERA leaves CAMERA denied and routes to the else branch.
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for storage and camera permissions
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // process the normal flow
                    checkAndRequestPermissions();
                } else {
                    //any one of the permissions is not granted
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                                    Manifest.permission.CAMERA)) {
                        // shouldShowRequestPermissionRationale is true after a plain denial, so
                        // the user is told why and OK asks again through
                        // checkAndRequestPermissions, which requests only what is still missing.
                        showDialogOK("Accessing Storage, and Phone State, and Camera Permissions required",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                checkAndRequestPermissions();
                                                break;
                                        }
                                    }
                                });
                    }
                    //permission is denied (and never ask again is  checked)
                    else {
                        // Reached when no rationale is due, such as after a denial with don't ask
                        // again; the app can no longer prompt, so it opens its own details page in
                        // system settings, addressed by its package name.
                        Toast.makeText(mActivity, "Go to App settings and enable permissions",
                                Toast.LENGTH_LONG).show();
                        Intent myAppSettings = new Intent();
                        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        myAppSettings.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                        mActivity.startActivity(myAppSettings);
                    }
                }
            } else mListener.onPermissionCheckDone();
        }
    }

    /**
     * Must be set before checkAndRequestPermissions grants directly or requestResultCallback
     * receives empty results, since both paths call the listener.
     */
    public void setListener(PermissionCheckListener listener) {
        this.mListener = listener;
    }
}
