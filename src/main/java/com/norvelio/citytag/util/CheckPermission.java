package com.norvelio.citytag.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Asks for the permissions that are not granted yet and reports through PermissionLinstener:
 * onSuccess when all are granted, else onFailed with those denied and onNotApply with those the
 * system will no longer ask for. The answer comes through the activity's result registry, so the
 * activity needs no onRequestPermissionsResult; when all are granted already it comes through
 * the main looper, so that it too arrives after the activity has resumed.
 */
public class CheckPermission {
    private AppCompatActivity mActivity;
    private ActivityResultLauncher<String[]> launcher;

    private CheckPermission(AppCompatActivity activity) {
        this.mActivity = activity;
    }

    public static CheckPermission getInstance(AppCompatActivity activity) {
        return new CheckPermission(activity);
    }

    public void requestPermission(String[] permissions, PermissionLinstener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(mActivity, Arrays.asList(permissions)));
            return;
        }
        launcher = mActivity.getActivityResultRegistry().register("CheckPermission", new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            launcher.unregister();
            onResult(permissions, missing, result, listener);
        });
        launcher.launch(missing.toArray(new String[0]));
    }

    private void onResult(String[] permissions, List<String> asked, Map<String, Boolean> result, PermissionLinstener listener) {
        List<String> denied = new ArrayList<>();
        List<String> notApply = new ArrayList<>();
        for (String permission : asked) {
            if (!Boolean.TRUE.equals(result.get(permission))) {
                denied.add(permission);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                    notApply.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            listener.onSuccess(mActivity, Arrays.asList(permissions));
            return;
        }
        listener.onFailed(mActivity, denied);
        if (!notApply.isEmpty()) {
            listener.onNotApply(mActivity, notApply);
        }
    }

    public interface PermissionLinstener {
        void onSuccess(Context context, List<String> permission);

        void onFailed(Context context, List<String> failedPermissions);

        void onNotApply(Context context, List<String> permission);
    }
}
