// Stand-in for the TedPermission library (not served by any registry).
package com.gun0912.tedpermission;

import java.util.List;

/**
 * Stand-in for TedPermission's result callback (the library is not served by any registry):
 * told once per {@link TedPermission.Builder#check()}.
 */
public interface PermissionListener {

    /** Every requested permission is held. */
    void onPermissionGranted();

    /** At least one requested permission is not held; the list names those, in request order. */
    void onPermissionDenied(List<String> deniedPermissions);
}
