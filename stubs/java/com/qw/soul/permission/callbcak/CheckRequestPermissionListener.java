/*
 * Stand-in for the SoulPermission library, which Maven Central does not serve: the answer to a
 * single-permission check (the package name keeps the library's spelling "callbcak"). The app's
 * CheckPermissionAdapter implements it; the app asks for no single permission, so nothing calls
 * it.
 */
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionListener {

    void onPermissionOk(Permission permission);

    void onPermissionDenied(Permission permission);
}
