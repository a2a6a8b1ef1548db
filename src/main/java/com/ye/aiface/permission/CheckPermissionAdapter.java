/*
 * Supplies a default denial handler for single-permission requests, leaving the grant callback to
 * subclasses. On denial it logs the permission, builds a message from a string resource used as a
 * format pattern and the permission's description, then shows either a toast or a dialog that
 * opens the application settings, depending on shouldRationale().
 */
package com.ye.aiface.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elrerix.base.tools.LogPrinter;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.ye.aiface.R;
import com.ye.aiface.widget.SimpleToast;

public abstract class CheckPermissionAdapter implements CheckRequestPermissionListener {


    private static final String TAG = CheckPermissionAdapter.class.getSimpleName();

    @Override
    public void onPermissionDenied(Permission permission) {
        LogPrinter.Companion.d(TAG, "onPermissionDenied permissionName " + permission.permissionName);
        LogPrinter.Companion.d(TAG, "onPermissionDenied permissionNameDesc " + permission.getPermissionNameDesc());
        // Both the resource lookup and the dialog use the activity SoulPermission reports as
        // topmost, so this must run while an activity is in front.
        Context context = SoulPermission.getInstance().getTopActivity();
        String message = String.format(context.getResources().getString(R.string.request_permission_error_common_title), permission.getPermissionNameDesc());
        if (permission.shouldRationale()){
            SimpleToast.showNormal(message);
        }else {
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.common_dialog_conform, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the settings screen opens; it stays
                    // cancelable here, so backing out of it skips settings.
                    dialog.dismiss();
                    SoulPermission.getInstance().goApplicationSettings();
                }
            }).create().show();
        }
    }
}
