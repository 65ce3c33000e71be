/*
 * Collects a context, permission list and listener through chained setters, then passes them to
 * PermissionActivity; the type parameter lets the setters return the subclass type.
 */
package net.brabevel.oitalk.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.brabevel.common.Debug;

public abstract class PermissionBuilder<T extends PermissionBuilder> {
    private Context context = null;
    private String[] permissions = null;
    private PermissionListener listener = null;

    public PermissionBuilder(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return this.context;
    }

    protected String[] getPermissions() {
        return this.permissions;
    }

    public T setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return (T) this;
    }

    public T setPermissions(String... permissions) {
        this.permissions = permissions;
        Debug.trace("++++ permissions = " + this.permissions);
        return (T) this;
    }

    /**
     * Does nothing without a listener. Below API 23, where permissions are granted at install, the
     * listener is told at once that they are granted. Otherwise the listener is queued first, the
     * activity starts as a new task so any context can launch it, and the request is recorded
     * through Permissions.setFirstRequest.
     */
    protected void checkPermissions() {
        if (this.listener == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.listener.onPermissionGranted();
            return;
        }
        Intent intent = new Intent(this.context, PermissionActivity.class);
        intent.putExtra("permissions", this.permissions);
        intent.putExtra("package_name", this.context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        PermissionActivity.startActivity(this.context, intent, this.listener);
        Permissions.setFirstRequest(context, permissions);
    }
}
