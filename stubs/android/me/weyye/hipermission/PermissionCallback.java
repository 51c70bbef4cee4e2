/*
 * Stand-in for the HiPermission library (me.weyye.hipermission, JCenter only): what a permission
 * request reports.
 */
package me.weyye.hipermission;

import java.io.Serializable;

public interface PermissionCallback extends Serializable {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
