/*
 * Stand-in for the SoulPermission library, which Maven Central does not serve: the answer to a
 * several-permission check (the package name keeps the library's spelling "callbcak").
 */
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionsListener {

    /** Every requested permission is granted; all of them are passed. */
    void onAllPermissionOk(Permission[] allPermissions);

    /** At least one was refused; only the refused ones are passed. */
    void onPermissionDenied(Permission[] refusedPermissions);
}
