/*
 * Receives either the denied permission names or a grant notice.
 */
package net.brabevel.oitalk.permission;

import java.util.List;

public interface PermissionListener {
    void onPermissionDenied(List<String> list);

    void onPermissionGranted();
}
