/*
 * Tracks runtime permission requests by key and routes the system's grant and denial results back
 * to each caller's callbacks. requestPermission stores a PermissionRequest in a concurrent map and
 * asks PermissionUtils to prompt, passing the shared permissionGrant listener. The host forwards
 * the system result to onRequestPermissionsResult, which hands PermissionUtils that listener and a
 * denial handler that both walk the same map. On a grant, pending requests are re-checked against
 * the system, and fully granted ones whose code matches get their callback and are removed. After
 * notifyStartSetting, the next onResume re-checks pending requests with the sentinel code, so any
 * fully granted request with a granted callback fires whatever its code.
 */
package com.selvora.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selvora.common.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 权限申请助手
 */
public class PermissionHelper {

    /**
     * Created lazily in getInstance and kept for the life of the process.
     */
    private static PermissionHelper singleton = null;
    /**
     * Keyed by the caller's key or a generated one; a second request with the same key replaces
     * the first.
     */
    private Map<String, PermissionRequest> permissionRequestMap;
    private Activity activity;

    /**
     * The application context taken in the constructor, used for the permission checks in
     * permissionGrant and for the first-request flag.
     */
    private Context mContext;

    /**
     * Sentinel passed to permissionGrant by onResume to mean "match every request code".
     */
    private static final int PERMISSION_RESUME = -11239;
    private static final String KEY_FIRST_REQUEST = "yj_first_request";
    /**
     * Set by notifyStartSetting and cleared by onResume.
     */
    private boolean gotoSetting;
    /**
     * One listener shared by all requests; it ignores the permissions it is given and re-checks
     * the whole map.
     */
    private PermissionUtils.PermissionGrant permissionGrant;

    private PermissionHelper(Context context) {
        this.gotoSetting = false;
        // Only the application context is kept, so the context passed in is not retained.
        this.mContext = context.getApplicationContext();
        this.permissionRequestMap = new ConcurrentHashMap<>();
        /** 权限申请结果处理 **/
        permissionGrant = new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode, PermissionUtils.Permission... permissions) {
                // Only the request code is used here; the granted set is rebuilt from fresh checks
                // in permissionGrant.
                permissionGrant(requestCode);
            }
        };
    }

    public static PermissionHelper getInstance(Context context) {
        // Locking on the class makes concurrent first calls build a single instance; the context
        // passed on any later call is ignored.
        synchronized (PermissionHelper.class) {
            if (singleton == null)
                singleton = new PermissionHelper(context);
        }
        return singleton;
    }

    /**
     * 授权结果处理
     *
     * @param requestCode 请求码，PERMISSION_RESUME 时处理所有已授权的请求
     */
    private void permissionGrant(int requestCode) {
        Iterator<Map.Entry<String, PermissionRequest>> iter = permissionRequestMap.entrySet().iterator();
        boolean result;
        Map.Entry<String, PermissionRequest> entry;
        PermissionRequest req;
        while (iter.hasNext()) {
            entry = iter.next();
            req = entry.getValue();
            // getResult also refreshes req.grantArray, which the denied branch below passes on.
            result = req.getResult(mContext);
            if (result) {
                // A granted request whose code differs, or that has no granted callback, stays in
                // the map for a later result or resume.
                if (req.permissionCallback != null && (requestCode == PERMISSION_RESUME || requestCode == req.requestCode)) {
                    req.permissionCallback.onPermissionGranted(
                            req.key, req.permissionsArray);
                    // Removing through the iterator drops the request once its callback has run,
                    // so it fires only once.
                    iter.remove();
                }
            } else {
                Log.w("PermissionRequest Denied:" + entry.getKey());
                // A request still missing any permission goes through the denial path with its own
                // activity, code, names and the per-permission results just filled in.
                onRequestPermissionsResult(req.activity,
                        req.requestCode, req.permissionsArray, req.grantArray);
            }
            Log.i("PermissionRequest:" + entry.getKey() + ", result:" + result);
        }
    }

    /**
     * 权限申请，回调标识由<code>permissions</code>生成
     *
     * @param activity           Activity
     * @param permissionCallback 权限申请回调
     * @param permissions        申请的权限
     */
    public void requestPermission(final Activity activity,
                                  final PermissionGrantedCallback permissionCallback, final String... permissions) {
        requestPermission(activity, null, permissionCallback, permissions);
    }

    /**
     * 权限申请
     *
     * @param activity           Activity
     * @param key                回调标识，为空时由<code>permissions</code>生成
     * @param permissionCallback 权限申请回调
     * @param permissions        申请的权限
     */
    public void requestPermission(final Activity activity, String key,
                                  final PermissionGrantedCallback permissionCallback, final String... permissions) {
        requestPermission(activity, key, permissionCallback, null, permissions);
    }

    /**
     * 权限申请
     *
     * @param activity Activity
     * @param key      回调标识，为空时由<code>permissions</code>生成
     */
    public void requestPermission(final Activity activity, String key,
                                  final PermissionGrantedCallback permissionCallback,
                                  final PermissionDeniedCallback deniedCallback,
                                  final String... permissions) {
        // Without a key, the key is the activity's simple class name followed by the code of the
        // permissions, so the same activity asking for the same permissions reuses one key.
        if (TextUtils.isEmpty(key))
            key = activity.getClass().getSimpleName() + PermissionUtils.Permission.code(permissions);
        /** put permissions requests **/
        PermissionRequest request = new PermissionRequest(key,
                permissionCallback, deniedCallback, permissions);
        request.setActivity(activity);
        // Registered before prompting so the entry exists when the grant listener runs.
        permissionRequestMap.put(key, request);
        // A single permission uses the single-permission prompt; any other count uses the
        // multi-permission prompt with the permission names.
        if (request.permissions.length == 1) {
            PermissionUtils.requestPermission(activity, request.permissions[0],
                    permissionGrant);
        } else {
            PermissionUtils.requestMultiPermissions(activity, permissionGrant,
                    PermissionUtils.Permission.names(request.permissions));
        }

    }

    /** 权限请求模型 **/
    class PermissionRequest {
        PermissionUtils.Permission[] permissions;
        PermissionGrantedCallback permissionCallback;
        PermissionDeniedCallback deniedCallback;
        String key;
        Activity activity;
        /**
         * The single permission's own code, or CODE_MULTI_PERMISSION for any other count;
         * permissionGrant matches results against it.
         */
        int requestCode;
        String[] permissionsArray;
        /**
         * One slot per permission, in the same order as permissions, rewritten by each getResult
         * call.
         */
        int[] grantArray;

        public PermissionRequest(String key,
                                 PermissionGrantedCallback callback, PermissionDeniedCallback deniedCallback, String permission) {
            this(key, PermissionUtils.Permission.valuesOf(permission),
                    callback, deniedCallback);
        }

        public PermissionRequest(String key,
                                 PermissionGrantedCallback callback, PermissionDeniedCallback deniedCallback, String... permissions) {
            this(key, PermissionUtils.Permission.subValues(permissions),
                    callback, deniedCallback);
        }

        private PermissionRequest(String key,
                                  PermissionUtils.Permission permissions,
                                  PermissionGrantedCallback callback, PermissionDeniedCallback deniedCallback) {
            this(key, new PermissionUtils.Permission[]{permissions}, callback, deniedCallback);
        }

        private PermissionRequest(String key,
                                  PermissionUtils.Permission[] permissions,
                                  PermissionGrantedCallback callback, PermissionDeniedCallback deniedCallback) {
            this.key = key;
            this.permissions = permissions;
            this.permissionCallback = callback;
            this.deniedCallback = deniedCallback;
            permissionsArray = PermissionUtils.Permission.names(permissions);
            grantArray = new int[this.permissions.length];
            // Defaults to the multi-permission code and is replaced only when exactly one
            // permission was resolved.
            requestCode = PermissionUtils.CODE_MULTI_PERMISSION;
            if (this.permissions.length == 1)
                requestCode = this.permissions[0].getCode();
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        boolean getResult(Context context) {
            boolean isGrant = true;
            int checkPermission, index = 0;
            String requestPermission;
            // The loop does not stop at the first denial, so every slot of grantArray is written;
            // with two permissions where only the first is granted, the array holds GRANTED then
            // the second's check result, and the method returns false.
            for (PermissionUtils.Permission permission : this.permissions) {
                requestPermission = permission.getPermission();
                checkPermission = PermissionUtils.checkSelfPermission(context,
                        requestPermission);
                if (checkPermission != PackageManager.PERMISSION_GRANTED)
                    isGrant = false;
                this.grantArray[index] = checkPermission;
                index++;
            }
            return isGrant;
        }
    }

    /** 权限申请回调接口定义 **/
    public interface PermissionDeniedCallback {
        /**
         * @param flowPermissionKey 流程key
         * @param permissions       拒绝权限permission
         * @return 授权操作是否结束
         */
        boolean onPermissionDenied(String flowPermissionKey, String... permissions);
    }

    /** 权限申请回调接口定义 **/
    public interface PermissionGrantedCallback {
        /**
         * @param flowPermissionKey 流程key
         * @param permissions       成功获取权限
         */
        void onPermissionGranted(String flowPermissionKey,
                                 String... permissions);
    }

    /**
     * 第一次请求权限
     *
     * @return 初次/非初次
     */
    boolean isFirstRequestPermission() {
        // Reads the flag with true as the default and saves false right after, so the value
        // returned is the one from before this call.
        boolean isFirst = (boolean) YJSharePreferences.get(mContext, KEY_FIRST_REQUEST, true);
        YJSharePreferences.save(mContext, KEY_FIRST_REQUEST, false);
        return isFirst;
    }

    /**
     * 检测是否拥有某权限
     **/
    public boolean hasPermission(Context context,
                                 String permission) {
        return PermissionUtils.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检测是否拥有某权限
     *
     * @see #hasPermission(Context, String)
     **/
    public boolean hasPermission(Context context, String... permissions) {
        boolean result = true;
        // An empty argument list returns true; otherwise the loop stops at the first permission
        // not granted and returns false.
        for (String permission : permissions) {
            if (PermissionUtils.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
                result = true;
            else
                result = false;
            if (!result)
                break;
        }
        return result;
    }

    /**
     * 权限申请结果分发,代理处理
     **/
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        // With no pending requests, the result is not forwarded to PermissionUtils at all.
        if (permissionRequestMap == null || permissionRequestMap.size() == 0)
            return;
        PermissionUtils.PermissionDeny permissionDeny = new PermissionUtils.PermissionDeny() {
            @Override
            public boolean onPermissionDenied(int requestCode, String... permissions) {
                Log.w("requestCode Denied:" + requestCode);
                boolean result = false;
                List<String> pers;
                List<String> deny;
                Iterator<Map.Entry<String, PermissionRequest>> iter = permissionRequestMap.entrySet().iterator();
                Map.Entry<String, PermissionRequest> entry;
                PermissionRequest req;
                while (iter.hasNext()) {
                    entry = iter.next();
                    req = entry.getValue();

                    // Fresh copies are made for each request because retainAll below changes deny
                    // in place.
                    pers = new ArrayList<>(Arrays.asList(req.permissionsArray));

                    deny = new ArrayList<>(Arrays.asList(permissions));

                    // retainAll keeps the denied permissions of this request, and a request that
                    // holds none of them is skipped. A single-permission result names none, so it
                    // skips no request.
                    if (deny.retainAll(pers)) {
                        if (deny.isEmpty()) continue;
                    }
                    // Reset for each request, so a request without a denied callback leaves false.
                    result = false;
                    if (req.deniedCallback != null)
                        result = req.deniedCallback.onPermissionDenied(entry.getKey(), permissions);

                    // The first callback returning true ends the walk and becomes the return
                    // value; entries are not removed here.
                    if (result) break;
                }
                return result;
            }
        };

        // PermissionUtils receives both the shared grant listener and the denial handler built
        // above.
        PermissionUtils.requestPermissionsResult(activity, requestCode,
                permissions, grantResults, permissionGrant, permissionDeny);
    }

    /**
     * 通知开始设置
     **/
    void notifyStartSetting() {
        // Makes the next onResume re-check pending requests.
        gotoSetting = true;
    }

    /**
     * 当前界面Activity resume回调
     **/
    public void onResume(Activity activity) {
        if (gotoSetting) {
            // Cleared first so each trip to settings causes at most one re-check.
            gotoSetting = false;
            if (permissionRequestMap == null || permissionRequestMap.size() == 0)
                return;
            Log.d("Permission onResume, permissions length:"
                    + permissionRequestMap.size());
            // The sentinel code lets any fully granted request with a granted callback fire
            // whatever code it was made with.
            permissionGrant(PERMISSION_RESUME);
        }
    }

}
