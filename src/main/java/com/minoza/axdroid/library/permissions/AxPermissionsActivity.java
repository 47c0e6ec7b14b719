/*
 * Runtime-permission flow for an activity: a subclass lists permissions, each paired with a label,
 * and calls checkPermissions, which requests only those not yet granted. When labels are
 * collected, a non-cancelable dialog built from getRationalText shows them first; OK sends the
 * request and Cancel ends in onPermissionsFailed. onRequestPermissionsResult then merges the
 * result with the current grant state of every listed permission and calls exactly one of
 * onAllPermissionsGranted or onPermissionsFailed. If nothing is missing, checkPermissions calls
 * onAllPermissionsGranted at once without any request.
 */
package com.minoza.axdroid.library.permissions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AxPermissionsActivity extends AppCompatActivity {

    /**
     * Tags requests sent by checkPermissions so onRequestPermissionsResult handles only its own;
     * any other request code is passed to the superclass.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 123;

    /**
     * Adds the permission to the list only when it is not granted, and returns false only if it is
     * missing, rationale dialogs are enabled and the system reports that no rationale should be
     * shown; a false result makes checkPermissions put the permission's label into the dialog
     * message.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (shouldShowRationalDialog() && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }

    protected void checkPermissions() {
        List<String> permissionsList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        for (int i = 0; i < getPermissions().size(); i++) {
            if (!addPermission(permissionsList, getPermissions().get(i).first)) {
                permissionsNeeded.add(getPermissions().get(i).second);
            }
        }
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Labels are joined with comma and space, so labels Camera and Location give
                // "Camera, Location", which is passed to String.format as the argument for the
                // placeholder in the rational text.
                String message = permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    message = message + ", " + permissionsNeeded.get(i);
                }
                showMessageOKCancel(String.format(getRationalText(), message),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Requests every missing permission, not only the labelled ones.
                                ActivityCompat.requestPermissions(AxPermissionsActivity.this, permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onPermissionsFailed();
                            }
                        });
                return;
            }
            // Missing permissions with no collected label are requested straight away, with no
            // dialog.
            ActivityCompat.requestPermissions(AxPermissionsActivity.this, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
        onAllPermissionsGranted();
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener cancelListener) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.ok), okListener)
                .setNegativeButton(getString(android.R.string.cancel), cancelListener)
                .create();
        // Not cancelable, so the back key or an outside tap cannot close it without a button
        // callback running; one of the two buttons decides the outcome.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Every listed permission starts with its current state, because permissions already
                // held were not part of the request and are absent from the result arrays.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                for (int i = 0; i < getPermissions().size(); i++) {
                    perms.put(getPermissions().get(i).first,
                            ContextCompat.checkSelfPermission(this, getPermissions().get(i).first));
                }
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    // Results overwrite the starting states; if the request was interrupted and
                    // the arrays are empty, the map keeps only the checkSelfPermission values.
                    perms.put(permissions[i], grantResults[i]);
                }

                // All listed permissions must be granted; camera granted and location denied gives
                // false and leads to onPermissionsFailed.
                boolean hasAllPermissions = true;
                for (int i = 0; i < getPermissions().size(); i++) {
                    hasAllPermissions &= (perms.get(getPermissions().get(i).first) == PackageManager.PERMISSION_GRANTED);
                }

                if (hasAllPermissions) {
                   onAllPermissionsGranted();
                } else {
                    onPermissionsFailed();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Subclasses can return false so no label is ever collected and missing permissions are
     * requested without a dialog.
     */
    protected boolean shouldShowRationalDialog() {
        return true;
    }

    /**
     * Each pair holds a permission name first and its label for the rationale message second; the
     * list is read again on every check and every result, so it should stay the same between them.
     */
    protected abstract List<Pair<String, String>> getPermissions();

    protected abstract String getRationalText();
    
    protected abstract void onAllPermissionsGranted();

    protected abstract void onPermissionsFailed();
}
