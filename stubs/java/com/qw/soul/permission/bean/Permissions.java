/*
 * Stand-in for the SoulPermission library, which Maven Central does not serve: the set of
 * permission names handed to SoulPermission.checkAndRequestPermissions.
 */
package com.qw.soul.permission.bean;

public class Permissions {

    private final String[] permissions;

    private Permissions(String[] permissions) {
        this.permissions = permissions;
    }

    public static Permissions build(String... permissions) {
        return new Permissions(permissions);
    }

    public String[] getPermissionsString() {
        return permissions;
    }
}
