package com.soldetra.jiaojiao.custom;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper. requestEach checks every permission; when all are granted the
 * listener hears onSucceed at once, otherwise the missing ones are requested from the user through
 * a headless fragment added to the activity, so the caller needs no onRequestPermissionsResult of
 * its own. The answer comes back as onSucceed (all granted) or onFailed(never), where never is true
 * when a denied permission may no longer be asked for ("don't ask again"), i.e. only the system
 * settings can grant it.
 */
public class PermissionUtil {

    private static final String FRAGMENT_TAG = "PermissionUtil";
    private static final int REQUEST_CODE = 0x50;

    public interface OnPermissionListener {
        void onSucceed();

        void onFailed(boolean never);
    }

    public static void requestEach(Activity activity, OnPermissionListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) listener.onSucceed();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // No runtime prompt exists before Android 6: a permission that is not granted here is
            // not declared in the manifest and can never be granted.
            if (listener != null) listener.onFailed(true);
            return;
        }
        String[] request = missing.toArray(new String[0]);
        // Every caller is a BaseActivity, a support FragmentActivity.
        android.support.v4.app.FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SupportRequestFragment fragment = new SupportRequestFragment();
        fragment.listener = listener;
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(request, REQUEST_CODE);
    }

    /**
     * Reports the user's answer: success only when every requested permission was granted.
     */
    private static void deliver(Activity activity, OnPermissionListener listener, String[] permissions, int[] grantResults) {
        if (listener == null) return;
        boolean allGranted = permissions.length > 0 && grantResults.length == permissions.length;
        boolean never = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    never = true;
                }
            }
        }
        if (allGranted) {
            listener.onSucceed();
        } else {
            listener.onFailed(never);
        }
    }

    /**
     * Headless support fragment that carries one request and removes itself after the answer.
     */
    public static class SupportRequestFragment extends Fragment {
        OnPermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) return;
            Activity activity = getActivity();
            OnPermissionListener l = listener;
            listener = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            deliver(activity, l, permissions, grantResults);
        }
    }
}
