/*
 * Stand-in for the SoulPermission library, which Maven Central does not serve: checks runtime
 * permissions against the application, asks for the missing ones through the top activity (a
 * headless fragment receives the answer) and reports granted / refused to the listener. It keeps
 * track of the top activity with ActivityLifecycleCallbacks on the application given to init.
 */
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qw.soul.R;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SoulPermission {

    private static final String FRAGMENT_TAG = "soul_permission_request";
    private static final int REQUEST_CODE = 0x50E1;

    private static final SoulPermission INSTANCE = new SoulPermission();

    private Application application;
    /** Activities alive since tracking began, the most recently resumed last. */
    private final List<Activity> activities = new ArrayList<>();

    private SoulPermission() {
    }

    public static SoulPermission getInstance() {
        return INSTANCE;
    }

    /**
     * The library starts itself with the application; with no manifest merging here the app's App
     * calls this in onCreate. A new application (each Robolectric test has its own) starts the
     * tracking over.
     */
    public static void init(Application application) {
        if (INSTANCE.application == application) {
            return;
        }
        INSTANCE.application = application;
        INSTANCE.activities.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                INSTANCE.moveToTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                INSTANCE.moveToTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                INSTANCE.activities.remove(activity);
            }
        });
    }

    public Context getContext() {
        return application;
    }

    /** The activity the user sees (the last resumed one that is not finishing), or null. */
    public Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Granted permissions answer at once; the missing ones are requested from the top activity and
     * the listener is told when the user has answered.
     */
    public void checkAndRequestPermissions(Permissions permissions, final CheckRequestPermissionsListener listener) {
        final String[] names = permissions.getPermissionsString();
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(application, name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        Activity top = getTopActivity();
        if (missing.isEmpty() || !(top instanceof FragmentActivity)) {
            // All granted, or nothing to ask the user through (the missing ones stay refused).
            deliver(listener, answer(null, names, null, null));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.onAnswer = new RequestFragment.OnAnswer() {
            @Override
            public void onAnswer(Activity activity, String[] answered, int[] grantResults) {
                deliver(listener, answer(activity, names, answered, grantResults));
            }
        };
        ((FragmentActivity) top).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** Opens this app's page in the system settings, where the user can grant permissions. */
    public void goApplicationSettings() {
        Activity top = getTopActivity();
        Context context = top != null ? top : application;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.permission_jump_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private static void deliver(CheckRequestPermissionsListener listener, List<Permission> all) {
        List<Permission> refused = new ArrayList<>();
        for (Permission permission : all) {
            if (!permission.isGranted()) {
                refused.add(permission);
            }
        }
        if (refused.isEmpty()) {
            listener.onAllPermissionOk(all.toArray(new Permission[0]));
        } else {
            listener.onPermissionDenied(refused.toArray(new Permission[0]));
        }
    }

    /**
     * One Permission per name: granted when the user's answer or the current state says so; a
     * refused one notes whether the system would still show a rationale.
     */
    private List<Permission> answer(Activity activity, String[] names, String[] answered, int[] grantResults) {
        List<Permission> result = new ArrayList<>();
        List<String> answeredNames = answered == null ? new ArrayList<String>() : Arrays.asList(answered);
        for (String name : names) {
            int index = answeredNames.indexOf(name);
            boolean granted = (index >= 0 && index < grantResults.length
                    && grantResults[index] == PackageManager.PERMISSION_GRANTED)
                    || ContextCompat.checkSelfPermission(application, name) == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted && activity != null
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
            result.add(new Permission(name,
                    granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED, rationale));
        }
        return result;
    }

    private void moveToTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** Headless fragment that asks for the permissions and hands the answer back once. */
    public static class RequestFragment extends Fragment {

        interface OnAnswer {
            void onAnswer(Activity activity, String[] permissions, int[] grantResults);
        }

        OnAnswer onAnswer;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            OnAnswer answer = onAnswer;
            onAnswer = null;
            Activity activity = getActivity();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (answer != null) {
                answer.onAnswer(activity, permissions, grantResults);
            }
        }
    }
}
