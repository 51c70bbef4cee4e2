/*
 * Stand-in for the HiPermission library (me.weyye.hipermission, JCenter only): a dialog names the
 * missing permissions, then the system is asked for them through a headless fragment.
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    public static final int REQUEST_CODE = 0x4850;
    private final Context context;
    private int style;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission animStyle(int style) {
        this.style = style;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public void checkMutiPermission(final PermissionCallback callback) {
        final List<PermissionItem> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (!granted(context, item.permission)) missing.add(item);
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(48, 24, 48, 0);
        for (PermissionItem item : missing) {
            LinearLayout row = new LinearLayout(context);
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.permissionIconRes);
            TextView name = new TextView(context);
            name.setText(item.permissionName);
            name.setPadding(24, 0, 0, 0);
            row.addView(icon, new LinearLayout.LayoutParams(64, 64));
            row.addView(name);
            list.addView(row);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("为了您能正常使用，需要以下权限")
                .setView(list)
                .setCancelable(false)
                .setPositiveButton("确定", (d, which) -> request((Activity) context, missing, callback))
                .setNegativeButton("取消", (d, which) -> callback.onClose())
                .create();
        dialog.getWindow().setWindowAnimations(style);
        dialog.show();
    }

    private void request(Activity activity, List<PermissionItem> missing, PermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.callback = callback;
        fragment.items = items;
        String[] permissions = new String[missing.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = missing.get(i).permission;
        }
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.class.getName()).commit();
    }

    /**
     * Asks the system when added and reports each answer, then removes itself.
     */
    public static class PermissionFragment extends Fragment {
        PermissionCallback callback;
        List<PermissionItem> items;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getArguments().getStringArray("permissions"), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) return;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(permissions[i], i);
                } else {
                    callback.onDeny(permissions[i], i);
                }
            }
            boolean all = true;
            for (PermissionItem item : items) {
                all &= granted(getActivity(), item.permission);
            }
            if (all) callback.onFinish();
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
