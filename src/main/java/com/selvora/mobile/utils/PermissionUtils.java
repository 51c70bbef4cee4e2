/*
 * Drives Android runtime-permission requests for single permissions and for groups, and turns
 * denials into a hint dialog that leads to the app's system settings page. The Permission enum
 * ties each dangerous-permission string to a request code and a group label that fills the hint
 * text. A caller starts with requestPermission or requestMultiPermissions, then must forward the
 * activity's onRequestPermissionsResult arguments to requestPermissionsResult, which dispatches on
 * the request code (code 100 for groups, 0..23 for single permissions). Whether a blocked
 * permission is asked through the system or sent to settings depends on PermissionHelper's
 * first-request flag and the app's target SDK.
 */
package com.selvora.mobile.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.selvora.common.CommonUtils;
import com.selvora.common.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限申请工具类
 **/
public class PermissionUtils {

    /**
     * Format string whose %s receives a group label, either permissionDesc or, for unknown
     * strings, the raw permission name through descOf; it tells the user the permission is missing
     * and how to enable it under Settings.
     */
    private static final String PERMISSION_HINT = "获取权限失败，无法正常初始化，请开启权限:%s\n\n也可通过以下方式设置：设置->应用管理->权限";

    /**
     * 用于处理权限请求结果
     */
    public interface PermissionGrant {
        /**
         * 权限请求通过
         */
        void onPermissionGranted(int requestCode, Permission... permission);
    }

    /**
     * 用于处理权限请求拒绝
     */
    public interface PermissionDeny {
        /**
         * 权限请求拒绝，处理后是否直接中断处理，若返回true则不会再进行"去开启"提示，返回false则进行提示
         */
        boolean onPermissionDenied(int requestCode, String... deniedPermission);
    }

    /**
     * Group labels stored as permissionDesc and shown in the hint; several permissions share one
     * label, so the dialog names the group, not the single permission.
     */
    static final String GROUP_CALENDAR = "日程";
    static final String GROUP_CAMERA = "相机";
    static final String GROUP_CONTACTS = "通讯录";
    static final String GROUP_LOCATION = "位置";
    static final String GROUP_AUDIO = "麦克风";
    static final String GROUP_PHONE = "电话";
    static final String GROUP_SENSORS = "传感器";
    static final String GROUP_SMS = "短信";
    static final String GROUP_STORAGE = "存储空间";

    // 部分权限请求码
    static final int CODE_MULTI_PERMISSION = 100;
    /**
     * Single-permission codes run 0..23 without gaps, matching the enum's declaration order;
     * requestPermission and requestPermissionsResult accept only codes in [0, values().length), so
     * the group code 100 never collides with them, and a new entry must take the next consecutive
     * code or it will be rejected.
     */
    static final int CODE_READ_CALENDAR = 0;
    static final int CODE_WRITE_CALENDAR = 1;
    static final int CODE_CAMERA = 2;
    static final int CODE_READ_CONTACTS = 3;
    static final int CODE_WRITE_CONTACTS = 4;
    static final int CODE_GET_ACCOUNTS = 5;
    static final int CODE_ACCESS_FINE_LOCATION = 6;
    static final int CODE_ACCESS_COARSE_LOCATION = 7;
    static final int CODE_RECORD_AUDIO = 8;
    static final int CODE_READ_PHONE_STATE = 9;
    static final int CODE_CALL_PHONE = 10;
    static final int CODE_READ_CALL_LOG = 11;
    static final int CODE_WRITE_CALL_LOG = 12;
    static final int CODE_ADD_VOICEMAIL = 13;
    static final int CODE_USE_SIP = 14;
    static final int CODE_PROCESS_OUTGOING_CALLS = 15;
    static final int CODE_BODY_SENSORS = 16;
    static final int CODE_SEND_SMS = 17;
    static final int CODE_RECEIVE_SMS = 18;
    static final int CODE_READ_SMS = 19;
    static final int CODE_RECEIVE_WAP_PUSH = 20;
    static final int CODE_RECEIVE_MMS = 21;
    static final int CODE_READ_EXTERNAL_STORAGE = 22;
    static final int CODE_WRITE_EXTERNAL_STORAGE = 23;

    /**
     * 需要进行检测的权限枚举
     */
    public enum Permission {
        /**
         * Each entry holds its request code, the Android permission string and its group label.
         */
        READ_CALENDAR(CODE_READ_CALENDAR, Manifest.permission.READ_CALENDAR, GROUP_CALENDAR),//读日历
        WRITE_CALENDAR(CODE_WRITE_CALENDAR, Manifest.permission.WRITE_CALENDAR, GROUP_CALENDAR),//写日历
        CAMERA(CODE_CAMERA, Manifest.permission.CAMERA, GROUP_CAMERA),//照相机
        READ_CONTACTS(CODE_READ_CONTACTS, Manifest.permission.READ_CONTACTS, GROUP_CONTACTS),//read通讯录
        WRITE_CONTACTS(CODE_WRITE_CONTACTS, Manifest.permission.WRITE_CONTACTS, GROUP_CONTACTS),//write通讯录
        GET_ACCOUNTS(CODE_GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS, GROUP_CONTACTS),//访问账户列表
        ACCESS_FINE_LOCATION(CODE_ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, GROUP_LOCATION),//位置-精准
        ACCESS_COARSE_LOCATION(CODE_ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, GROUP_LOCATION),//位置-粗略
        RECORD_AUDIO(CODE_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO, GROUP_AUDIO),//麦克风
        READ_PHONE_STATE(CODE_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE, GROUP_PHONE),//电话
        CALL_PHONE(CODE_CALL_PHONE, Manifest.permission.CALL_PHONE, GROUP_PHONE),//电话
        READ_CALL_LOG(CODE_READ_CALL_LOG, Manifest.permission.READ_CALL_LOG, GROUP_PHONE),//读调用记录
        WRITE_CALL_LOG(CODE_WRITE_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, GROUP_PHONE),//写调用记录
        ADD_VOICEMAIL(CODE_ADD_VOICEMAIL, "com.android.voicemail.permission.ADD_VOICEMAIL", GROUP_PHONE),//添加语音邮箱
        USE_SIP(CODE_USE_SIP, Manifest.permission.USE_SIP, GROUP_PHONE),//使用sip
        PROCESS_OUTGOING_CALLS(CODE_PROCESS_OUTGOING_CALLS, Manifest.permission.PROCESS_OUTGOING_CALLS, GROUP_PHONE),//处理拨出电话
        BODY_SENSORS(CODE_BODY_SENSORS, Manifest.permission.BODY_SENSORS, GROUP_SENSORS),//身体传感器
        SEND_SMS(CODE_SEND_SMS, Manifest.permission.SEND_SMS, GROUP_SMS),//短信
        RECEIVE_SMS(CODE_RECEIVE_SMS, Manifest.permission.RECEIVE_SMS, GROUP_SMS),//短信
        READ_SMS(CODE_READ_SMS, Manifest.permission.READ_SMS, GROUP_SMS),//短信
        RECEIVE_WAP_PUSH(CODE_RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_WAP_PUSH, GROUP_SMS),//短信
        RECEIVE_MMS(CODE_RECEIVE_MMS, Manifest.permission.RECEIVE_MMS, GROUP_SMS),//短信
        READ_EXTERNAL_STORAGE(CODE_READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, GROUP_STORAGE),//存储空间
        WRITE_EXTERNAL_STORAGE(CODE_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, GROUP_STORAGE),//存储空间
        ;

        //定义成员变量
        int permissionCode;
        /**
         * Holds the Android permission string, not the enum constant's name; every lookup by name
         * in this class compares against this field.
         */
        String permissionName;
        String permissionDesc;

        //构造函数
        Permission(int code, String name, String desc) {
            this.permissionCode = code;
            this.permissionName = name;
            this.permissionDesc = desc;
        }

        public int getCode() {
            return permissionCode;
        }

        public String getPermission() {
            return permissionName;
        }

        /**
         * Returns all 24 permission strings in declaration order; the no-argument request and
         * query overloads use it to cover every permission at once.
         */
        public static String[] names() {
            return names(values());
        }

        public static String[] names(PermissionUtils.Permission[] permissions) {
            int length = permissions.length;
            String[] pms = new String[length];
            for (int i = 0; i < length; i++) {
                pms[i] = permissions[i].permissionName;
            }
            return pms;
        }

        /**
         * Concatenates codes with no separator after dropping unknown strings; for example the
         * CAMERA and RECORD_AUDIO strings give "28".
         */
        public static String code(String[] names) {
            StringBuffer str = new StringBuffer();
            PermissionUtils.Permission[] permissions = subValues(names);
            for (PermissionUtils.Permission p : permissions) {
                str.append(p.getCode());
            }
            return str.toString();
        }

        /**
         * Joins with commas and removes only the trailing one; an empty array yields "" because
         * the delete is guarded by the length check, and ["a","b"] yields "a,b".
         */
        public static String arrayString(String[] names) {
            StringBuffer str = new StringBuffer();
            for (String per : names) {
                str.append(per);
                str.append(",");
            }
            if (str.length() > 0) {
                str.deleteCharAt(str.length() - 1);
            }
            return str.toString();
        }

        /**
         * Linear scan by code; returns null for any code no entry carries, such as the group code
         * 100.
         */
        public static String getNameByCode(int id) {
            for (PermissionUtils.Permission p : values()) {
                if (p.permissionCode == id) {
                    return p.getPermission();
                }
            }
            return null;
        }

        /**
         * Exact, case-sensitive match on the permission string; null when no entry matches.
         */
        public static PermissionUtils.Permission valuesOf(String name) {
            for (PermissionUtils.Permission p : values()) {
                if (p.permissionName.equals(name)) {
                    return p;
                }
            }
            return null;
        }

        /**
         * Group text for the hints; a name outside the enum stands for itself.
         */
        public static String descOf(String name) {
            PermissionUtils.Permission p = valuesOf(name);
            return p == null ? name : p.permissionDesc;
        }

        /**
         * Returns null for 100 or any unknown code, which makes requestPermission(activity, int,
         * grant) do nothing and return -1.
         */
        public static PermissionUtils.Permission valuesOf(int id) {
            for (PermissionUtils.Permission p : values()) {
                if (p.permissionCode == id) {
                    return p;
                }
            }
            return null;
        }

        /**
         * 筛选
         */
        public static PermissionUtils.Permission[] subValues(@NonNull String[] names) {
            // Result keeps the order of the input, drops strings the enum does not know and
            // repeats an entry once for each time its string appears, so it can be shorter or
            // longer than the enumerated set.
            List<PermissionUtils.Permission> permissions = new ArrayList<>();
            for (String name : names) {
                for (PermissionUtils.Permission p : values()) {
                    if (p.permissionName.equals(name)) {
                        permissions.add(p);
                    }
                }
            }
            Permission[] permissionArray = new PermissionUtils.Permission[permissions.size()];
            return permissions.toArray(permissionArray);
        }
    }

    public static int checkSelfPermission(Context context, Permission p) {
        return checkSelfPermission(context, p.getPermission());
    }

    /**
     * 获取权限检查结果
     */
    public static int checkSelfPermission(Context context, String permissionName) {
        // -1 equals PackageManager.PERMISSION_DENIED, so if a check throws a RuntimeException the
        // permission counts as not granted.
        int hasPermission = -1;
        try {
            // Before Android 6.0 permissions are granted at install, so no check is made.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                hasPermission = PackageManager.PERMISSION_GRANTED;
            } else {
                // An app targeting below 6.0 on a newer device is checked with PermissionChecker,
                // which also looks at app-op state and may return a value other than 0 or -1;
                // callers only compare with PERMISSION_GRANTED, so any such value means not
                // granted.
                if (CommonUtils.getTargetSdkVersion(context) < android.os.Build.VERSION_CODES.M) {
                    hasPermission = PermissionChecker.checkSelfPermission(context, permissionName);
                } else {
                    hasPermission = ActivityCompat.checkSelfPermission(context, permissionName);
                }
            }
        } catch (RuntimeException e) {
            Log.e("RuntimeException:" + e.getMessage());
        }
        return hasPermission;
    }

    /**
     * Maps the code to its enum entry; an unknown code gives null and the overload below returns
     * -1 without requesting anything.
     */
    public static int requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
        Permission p = Permission.valuesOf(requestCode);
        return requestPermission(activity, p, permissionGrant);
    }

    /**
     * 请求权限
     */
    public static int requestPermission(Activity activity, Permission p, PermissionGrant permissionGrant) {
        // The return value is the check result taken before any request, so -1 does not mean the
        // user refused; a request may still be pending and its outcome arrives later through
        // requestPermissionsResult.
        int hasPermission = -1;
        if (activity != null && p != null) {
            Log.i("requestPermission requestCode:" + p.getCode());
            // Rejects entries whose code falls outside the single-permission range, keeping them
            // apart from the group code.
            if (p.getCode() < 0 || p.getCode() >= Permission.values().length) {
                Log.w("requestPermission illegal requestCode:" + p.getCode());
                return hasPermission;
            }
            //获取请求结果
            String requestPermission = p.getPermission();
            hasPermission = checkSelfPermission(activity, p.getPermission());
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                Log.i("ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                // No rationale means either never asked or blocked with "don't ask again";
                // handleNeverAgain separates these by the first-request flag, while a true
                // rationale means one earlier refusal, so the system prompt is shown again
                // directly.
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(activity, requestPermission))) {
                    Log.i("requestPermission shouldShowRequestPermissionRationale");
                    handleNeverAgain(activity, true, String.format(PERMISSION_HINT, p.permissionDesc), new String[]{requestPermission}, p.getCode());
                } else {
                    Log.d("requestPermission else");
                    doRequest(activity, new String[]{requestPermission}, p.getCode());
                }
            } else {
                Log.d("ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
                // Already granted: the callback runs synchronously with the code and the entry,
                // and no system prompt appears.
                if (permissionGrant != null)
                    permissionGrant.onPermissionGranted(p.getCode(), p);
            }
        }
        return hasPermission;
    }

    /**
     * 多请求权限
     */
    private static boolean requestMultiResult(final Activity activity, String[] permissions, int[] grantResults, final PermissionGrant permissionGrant, final PermissionDeny permissionDeny) {
        // Handles results for code 100; returns true only when every returned permission is
        // granted.
        if (activity == null) {
            return false;
        }
        Log.d("onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<>();
        final ArrayList<String> notGranted = new ArrayList<>();
        // Relies on permissions and grantResults being parallel arrays of equal length, as the
        // platform delivers them.
        for (int i = 0; i < permissions.length; i++) {
            Log.d("permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permissions[i]);
            }
        }
        // An empty result array leaves notGranted empty and is therefore treated as all granted.
        if (notGranted.size() == 0) {
            //权限请求成功
            if (permissionGrant != null) {
                permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION, Permission.subValues(permissions));
            }
            return true;
        } else {
            //权限请求被拒，提示是否跳出应用界面
            boolean interrupt = false;
            if (permissionDeny != null) {
                // The deny callback receives only the refused strings; returning true suppresses
                // the hint dialog.
                interrupt = permissionDeny.onPermissionDenied(CODE_MULTI_PERMISSION, notGranted.toArray(new String[notGranted.size()]));
            }
            if (interrupt) return false;
            // The hint names only the group of the first denied permission.
            showMessageOKCancel(activity, String.format(PERMISSION_HINT, Permission.descOf(notGranted.get(0))), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String[] permissionArray = new String[notGranted.size()];
                    // Retries only the refused permissions with showTips false, so if
                    // handleNeverAgain takes the settings branch the app jumps straight to
                    // settings instead of showing a second dialog.
                    requestMultiPermissions(activity, permissionGrant, false, notGranted.toArray(permissionArray));
                }
            });
        }
        // False whenever a permission was refused, whether or not the hint dialog was shown.
        return false;
    }

    /**
     * 请求集合内权限
     */
    public static void requestMultiPermissions(final Activity activity, final PermissionGrant grant) {
        // Checks and requests every permission the enum lists.
        requestMultiPermissions(activity, grant, Permission.names());
    }

    public static void requestMultiPermissions(final Activity activity, final PermissionGrant grant, final String... permissions) {
        // Public entry always shows the hint dialog before any jump to settings.
        requestMultiPermissions(activity, grant, true, permissions);
    }

    private static void requestMultiPermissions(final Activity activity, final PermissionGrant grant, final boolean showTips, final String... permissions) {
        // Splits the not-granted permissions into two disjoint lists: those without a rationale
        // (never asked or blocked) and those refused once before.
        List<String> permissionsList = getNoGrantedPermission(activity, permissions, false);
        List<String> shouldRationalePermissionsList = getNoGrantedPermission(activity, permissions, true);

        if (permissionsList == null || shouldRationalePermissionsList == null)
            return;
        // Branch order matters: when both lists are non-empty only the first list is handled this
        // round, e.g. CAMERA never asked plus RECORD_AUDIO refused once requests CAMERA alone and
        // leaves RECORD_AUDIO for a later call.
        Log.d("requestMultiPermissions permissionsList:" + permissionsList.size() +
                ",shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());

        //已经全部授权
        if (permissionsList.size() == 0 && shouldRationalePermissionsList.size() == 0) {
            // The grant callback is invoked directly here, so callers must pass a non-null grant;
            // it receives code 100 and no Permission values.
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else if (permissionsList.size() > 0) {
            //去请求权限
            handleNeverAgain(activity, showTips, String.format(PERMISSION_HINT, Permission.descOf(permissionsList.get(0))),
                    permissionsList.toArray(new String[permissionsList.size()]), CODE_MULTI_PERMISSION);
            Log.d("showMessageOKCancel requestPermissions");
            return;
        } else if (shouldRationalePermissionsList.size() > 0) {
            // Only previously refused permissions remain, so the system prompt is shown without a
            // hint dialog.
            doRequest(activity, shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]), CODE_MULTI_PERMISSION);
            Log.d("shouldRationalePermissionsList requestPermissions");
        }
    }

    /**
     * Asks the system only on the first request of an app targeting 6.0 or later; otherwise the
     * request cannot succeed through the prompt, so the user is sent toward settings, with or
     * without the dialog depending on showTips.
     */
    private static void handleNeverAgain(Activity activity, boolean showTips, String msg, String[] permissions, int code) {
        if (PermissionHelper.getInstance(activity).isFirstRequestPermission() && CommonUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M) {
            doRequest(activity, permissions, code);
        } else {
            openSettingActivity(activity, msg, showTips);
        }
    }

    /**
     * The outcome comes back asynchronously in the activity's onRequestPermissionsResult with this
     * request code.
     */
    private static void doRequest(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 提示对话框
     */
    private static void showMessageOKCancel(final Activity context, final String message, final DialogInterface.OnClickListener okListener) {
        // Posts to the UI thread so the dialog can be built from any thread; the dialog is not
        // cancelable and has only the go-enable button, so the back key cannot dismiss it.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                AlertDialog alertDialog = builder.setMessage(message)
                        .setPositiveButton("去开启", okListener)
                        .setCancelable(false).create();
                alertDialog.show();
            }
        });
    }

    public static boolean requestPermissionsResult(final Activity activity, final int requestCode, @NonNull String[] permissions,
                                                   @NonNull int[] grantResults, final PermissionGrant permissionGrant) {
        // Without a deny callback every refusal shows the settings hint.
        return requestPermissionsResult(activity, requestCode, permissions, grantResults, permissionGrant, null);
    }

    /**
     * 请求权限结果，对应Activity中onRequestPermissionsResult()方法
     */
    public static boolean requestPermissionsResult(final Activity activity, final int requestCode, @NonNull String[] permissions,
                                                   @NonNull int[] grantResults, final PermissionGrant permissionGrant, final PermissionDeny permissionDeny) {
        if (activity == null) {
            return false;
        }
        Log.d("requestPermissionsResult requestCode:" + requestCode);
        // Code 100 goes to the group handler; every other code must be a single-permission code.
        if (requestCode == CODE_MULTI_PERMISSION) {
            return requestMultiResult(activity, permissions, grantResults, permissionGrant, permissionDeny);
        } else {
            if (requestCode < 0 || requestCode >= Permission.values().length) {
                Log.w("requestPermissionsResult illegal requestCode:" + requestCode);
                return false;
            }
            Log.i("onRequestPermissionsResult requestCode:" + requestCode + ","
                    + "permissions:" + permissions.toString() + ","
                    + "grantResults:" + grantResults.toString() + ","
                    + "length:" + grantResults.length);
            // Success requires exactly one result that is granted; an empty result array counts as
            // a refusal here, unlike in the group handler.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限请求成功
                Log.i("onRequestPermissionsResult PERMISSION_GRANTED");
                if (permissionGrant != null)
                    permissionGrant.onPermissionGranted(requestCode);
                return true;
            }
            Log.i("onRequestPermissionsResult PERMISSION NOT GRANTED");
            //权限请求失败，提示去设置界面开启
            boolean interrupt = false;
            if (permissionDeny != null) {
                // Only the code is passed; no permission strings accompany a single-permission
                // refusal.
                interrupt = permissionDeny.onPermissionDenied(requestCode);
            }
            if (interrupt)
                return false;
            // valuesOf cannot return null here because the range check above admits only codes
            // that the gapless 0..23 numbering assigns to an entry.
            openSettingActivity(activity, String.format(PERMISSION_HINT, Permission.valuesOf(requestCode).permissionDesc), true);
            return false;
        }
    }


    /**
     * 跳转到设置界面
     */
    private static void openSettingActivity(final Activity activity, String message, boolean showDialog) {
        // With the dialog suppressed the user is taken to settings immediately.
        if (!showDialog) {
            gotoSetting(activity);
            return;
        }
        showMessageOKCancel(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoSetting(activity);
            }
        });
    }

    /**
     * 跳转到系统设置界面
     */
    private static void gotoSetting(Activity activity) {
        // PermissionHelper is notified before the settings activity starts.
        PermissionHelper.getInstance(activity).notifyStartSetting();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Log.d("getPackageName(): " + activity.getPackageName());
        // Builds the URI "package:<this app's package>" so the settings screen opens on this app's
        // details page.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Covers every permission the enum lists.
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, boolean withShouldRationale) {
        return getNoGrantedPermission(activity, Permission.names(), withShouldRationale);
    }

    /**
     * 获取未授予的权限
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, String[] requestPermissions, boolean ifShouldRationale) {
        // Null or empty input yields an empty list, never null.
        ArrayList<String> permissions = new ArrayList<>();
        if (requestPermissions == null || requestPermissions.length == 0)
            return permissions;
        for (int i = 0, len = requestPermissions.length; i < len; i++) {
            String requestPermission = requestPermissions[i];
            int hasPermission = checkSelfPermission(activity, requestPermission);
            if (PackageManager.PERMISSION_GRANTED != hasPermission) {
                Log.i("getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + requestPermission);
                // The flag selects which bucket is returned: with true only permissions refused
                // once before, with false only those never asked or blocked; granted permissions
                // are left out of both.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requestPermission)) {
                    Log.d("shouldShowRequestPermissionRationale if");
                    if (ifShouldRationale)
                        permissions.add(requestPermission);
                } else {
                    if (!ifShouldRationale)
                        permissions.add(requestPermission);
                    Log.d("shouldShowRequestPermissionRationale else");
                }
            }
        }
        return permissions;
    }

}
