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

    /**
     * The readable name of the permission's group, from the com.qw.soul.R strings, for the two
     * permissions the app asks for.
     */
    public String getPermissionNameDesc() {
        return SoulPermission.getInstance().getContext().getString(descRes());
    }

    private int descRes() {
        switch (permissionName) {
            case Manifest.permission.CAMERA:
                return R.string.permission_camera;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return R.string.permission_storage;
            default:
                return R.string.permission_undefined;
        }
    }
}
