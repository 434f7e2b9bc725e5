// Stand-in for the TedPermission library (not served by any registry).
package com.gun0912.tedpermission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TedPermission library (not served by any registry): checks the permissions
 * the app already holds and reports the outcome to a {@link PermissionListener}. It shows no
 * system dialog; a permission the app does not hold is reported as denied, and the denied
 * message is only logged.
 */
public final class TedPermission {

    private static final String TAG = "TedPermission";

    private TedPermission() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Collects the listener, denied message and permissions for one check. */
    public static final class Builder {

        private final Context context;
        private PermissionListener listener;
        private String deniedMessage;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        /**
         * Checks every permission now and calls the listener on this thread:
         * onPermissionGranted when all are held, otherwise onPermissionDenied with the ones
         * that are not.
         */
        public void check() {
            if (listener == null) {
                throw new IllegalStateException("setPermissionListener must be called before check()");
            }
            if (context == null) {
                throw new IllegalStateException("TedPermission.with was given no context");
            }
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (!isHeld(permission)) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                if (deniedMessage != null) {
                    Log.i(TAG, deniedMessage + " " + denied);
                }
                listener.onPermissionDenied(denied);
            }
        }

        /**
         * The overlay permission is a special one that checkSelfPermission does not report on
         * Android 6+; there the overlay setting (Settings.canDrawOverlays) decides, as a grant
         * through checkSelfPermission also counts.
         */
        private boolean isHeld(String permission) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Settings.canDrawOverlays(context);
        }
    }
}
