/*
 * Stand-in for the SoulPermission library, which Maven Central does not serve: one permission and
 * the answer it got (granted or not, and whether the system would show a rationale for it).
 */
package com.qw.soul.permission.bean;

import android.Manifest;
import android.content.pm.PackageManager;

import com.qw.soul.R;
import com.qw.soul.permission.SoulPermission;

public class Permission {

    public String permissionName;
    private final int grantResult;
    private final boolean shouldRationale;

    public Permission(String permissionName, int grantResult, boolean shouldRationale) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
        this.shouldRationale = shouldRationale;
    }

    public boolean isGranted() {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the user refused without "don't ask again", so asking again still shows the
     * system dialog.
     */
    public boolean shouldRationale() {
        return shouldRationale;
    }

    /** The readable name of the permission's group, from the com.qw.soul.R strings. */
    public String getPermissionNameDesc() {
        return SoulPermission.getInstance().getContext().getString(descRes());
    }

    private int descRes() {
        switch (permissionName) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return R.string.permission_calender;
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
                return R.string.permission_call;
            case Manifest.permission.CAMERA:
                return R.string.permission_camera;
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return R.string.permission_contact;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return R.string.permission_location;
            case Manifest.permission.RECORD_AUDIO:
                return R.string.permission_microphone;
            case Manifest.permission.READ_PHONE_STATE:
                return R.string.permission_phone_status;
            case Manifest.permission.BODY_SENSORS:
                return R.string.permission_sensor;
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_MMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
                return R.string.permission_sms;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return R.string.permission_storage;
            default:
                return R.string.permission_undefined;
        }
    }
}
