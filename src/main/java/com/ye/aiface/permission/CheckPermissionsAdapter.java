/*
 * Default denial handler for multi-permission requests; subclasses still supply the grant
 * callback. Each denied permission is handled in turn: logged, turned into a message, then shown
 * as a toast when shouldRationale() is true or as a non-cancelable dialog otherwise. Pressing that
 * dialog's button opens the application settings and finishes the topmost activity.
 */
package com.ye.aiface.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elrerix.base.tools.LogPrinter;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.ye.aiface.R;
import com.ye.aiface.widget.SimpleToast;

public abstract class CheckPermissionsAdapter implements CheckRequestPermissionsListener {


     private static final String TAG = CheckPermissionsAdapter.class.getSimpleName();

    @Override
    public void onPermissionDenied(Permission[] permissions) {
        // The loop does not stop after the first dialog, so three permissions whose
        // shouldRationale() is false produce three stacked dialogs, each needing its own tap.
        for (Permission permission : permissions) {

            LogPrinter.Companion.d(TAG, "onPermissionDenied permissionName " + permission.permissionName);
            LogPrinter.Companion.d(TAG, "onPermissionDenied permissionNameDesc " + permission.getPermissionNameDesc());
            Activity context = SoulPermission.getInstance().getTopActivity();
            String message = String.format(context.getResources().getString(R.string.request_permission_error_common_title), permission.getPermissionNameDesc());
            if (permission.shouldRationale()) {
                SimpleToast.showNormal(message);
            } else {
                // setCancelable(false) leaves the button as the only way out, so the settings jump
                // and finish always follow.
                new AlertDialog.Builder(context).setCancelable(false).setMessage(message).setPositiveButton(R.string.common_dialog_conform, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SoulPermission.getInstance().goApplicationSettings();
                        SoulPermission.getInstance().getTopActivity().finish();
                    }
                }).create().show();
            }
        }
    }
}
