/*
 * Reads and writes one private preferences file through the application context. get and save
 * choose the type by the value's class: booleans are stored as booleans, anything else as strings,
 * and null removes the key. Accounts are stored as Gson JSON: the last account on its own, plus a
 * list of at most five, newest first.
 */
package com.selvora.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.selvora.game.sdk.net.model.AccountInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK's one preferences file: flags and texts, the last account and the accounts used on this
 * device.
 */
public class YJSharePreferences {
    private static final String FILE = "yj_sdk_preferences";
    private static final String KEY_ACCOUNT = "yj_account";
    private static final String KEY_ACCOUNTS = "yj_accounts";
    private static final int MAX_ACCOUNTS = 5;

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = sp(context);
        // Reading a key stored with the other type throws ClassCastException, so each key must
        // keep one type.
        if (def instanceof Boolean) return sp.getBoolean(key, (Boolean) def);
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value == null) editor.remove(key);
        else editor.putString(key, value.toString());
        // apply writes to disk in the background; the in-memory value is visible at once.
        editor.apply();
    }

    public static AccountInfo getAccount(Context context) {
        return Utils.fromJson((String) get(context, KEY_ACCOUNT, null), AccountInfo.class);
    }

    /**
     * Saves the last account and puts it first in the device's list; null removes the last one.
     */
    public static void saveAccount(Context context, AccountInfo account) {
        if (account == null) {
            save(context, KEY_ACCOUNT, null);
            return;
        }
        String json = Utils.toJson(account);
        save(context, KEY_ACCOUNT, json);
        List<AccountInfo> accounts = getAccounts(context);
        // Removes any entry with the same name, so each account appears only once.
        for (Iterator<AccountInfo> it = accounts.iterator(); it.hasNext(); ) {
            if (account.getName().equals(it.next().getName())) it.remove();
        }
        accounts.add(0, account);
        // Example: five saved accounts plus a new name make six; subList keeps the first five and
        // drops the oldest.
        save(context, KEY_ACCOUNTS, Utils.toJson(accounts.subList(0, Math.min(MAX_ACCOUNTS, accounts.size()))));
    }

    public static List<AccountInfo> getAccounts(Context context) {
        List<AccountInfo> list = Utils.fromJson((String) get(context, KEY_ACCOUNTS, null),
                new TypeToken<List<AccountInfo>>() {
                }.getType());
        // Missing or unreadable data gives an empty list.
        return list == null ? new ArrayList<AccountInfo>() : list;
    }
}
