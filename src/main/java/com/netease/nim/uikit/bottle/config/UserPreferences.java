/*
 * Persists app settings through SPHelper: two plain booleans (earphone mode and the status bar
 * notification toggle) and a StatusBarNotificationConfig stored as a JSON string under one key.
 * getStatusConfig rebuilds the config from that JSON and takes its vibrate and ring settings from
 * the separate "enableShake" and "enableSound" flags. It then writes the result back, so each read
 * also rewrites the stored string in normalized form. setStatusConfig writes the same JSON shape
 * directly.
 */
package com.netease.nim.uikit.bottle.config;

import android.app.Activity;
import android.text.TextUtils;

import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.SPHelper;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import org.json.JSONObject;

/**
 * 数据存储读取配置页
 */
public class UserPreferences {
    private static final String KEY_EARPHONE_MODE = "KEY_EARPHONE_MODE";

    private static final String KEY_SB_NOTIFY_TOGGLE = "sb_notify_toggle";

    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        saveStatusBarNotificationConfig(KEY_STATUS_BAR_NOTIFICATION_CONFIG, config);
    }

    public static StatusBarNotificationConfig getStatusConfig() {
        return getConfig(KEY_STATUS_BAR_NOTIFICATION_CONFIG);
    }

    public static void setEarPhoneModeEnable(boolean value) {
        SPHelper.set(KEY_EARPHONE_MODE, value);
    }

    public static boolean isEarPhoneModeEnable() {
        // Defaults to false when the key has never been set.
        return SPHelper.get(KEY_EARPHONE_MODE, false);
    }

    /**
     * Starts from a default config and overwrites only fields whose keys are present and not JSON
     * null, so a missing key keeps the library default.
     */
    private static StatusBarNotificationConfig getConfig(String key) {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        String configStr = SPHelper.get(key, "");
        L.d("key = " + key + ", Config = " + configStr);
        // Nothing stored yet: parsing "{}" leaves every field at its default, so a first run
        // yields a default config plus the sound and shake flags.
        if (TextUtils.isEmpty(configStr)) {
            configStr = "{}";
        }
        try {
            JSONObject jsonObject = new JSONObject(configStr);
            if (!jsonObject.isNull("downTimeBegin")) {
                config.downTimeBegin = jsonObject.getString("downTimeBegin");
            }
            if (!jsonObject.isNull("downTimeEnd")) {
                config.downTimeEnd = jsonObject.getString("downTimeEnd");
            }
            if (!jsonObject.isNull("downTimeToggle")) {
                config.downTimeToggle = jsonObject.getBoolean("downTimeToggle");
            }
            if (!jsonObject.isNull("notificationSmallIconId")) {
                config.notificationSmallIconId = jsonObject.getInt("notificationSmallIconId");
            }

            // vibrate and ring come from the separate flags, not from the "vibrate" and "ring"
            // keys that saveStatusBarNotificationConfig writes; both flags default to true.
            config.vibrate = SPHelper.get("enableShake", true);
            if (SPHelper.get("enableSound", true)) {
                config.ring = true;
                // If "notificationSound" is absent or null, the default sound is kept.
                if (!jsonObject.isNull("notificationSound")) {
                    config.notificationSound = jsonObject.getString("notificationSound");
                }
            } else {
                // Sound disabled: ring is cleared and notificationSound is set to "", whatever the
                // JSON holds.
                config.notificationSound = "";
                config.ring = false;
            }

            if (!jsonObject.isNull("hideContent")) {
                config.hideContent = jsonObject.getBoolean("hideContent");
            }

            if (!jsonObject.isNull("titleOnlyShowAppName")) {
                config.titleOnlyShowAppName = jsonObject.getBoolean("titleOnlyShowAppName");
            }

            if (!jsonObject.isNull("notificationFolded")) {
                config.notificationFolded = jsonObject.getBoolean("notificationFolded");
            }

            if (!jsonObject.isNull("notificationEntrance")) {
                // Stored as a class name; if that class cannot be loaded, the exception ends
                // parsing here, and the LED and colour fields after it keep their defaults.
                config.notificationEntrance = (Class<? extends Activity>) Class.forName(jsonObject.getString("notificationEntrance"));
            }

            if (!jsonObject.isNull("ledargb")) {
                config.ledARGB = jsonObject.getInt("ledargb");
            }

            if (!jsonObject.isNull("ledonms")) {
                config.ledOnMs = jsonObject.getInt("ledonms");
            }

            if (!jsonObject.isNull("ledoffms")) {
                config.ledOffMs = jsonObject.getInt("ledoffms");
            }

            if (!jsonObject.isNull("notificationColor")) {
                config.notificationColor = jsonObject.getInt("notificationColor");
            }

        } catch (Exception e) {
            // A failure at any key keeps the fields already copied; the partly filled config is
            // still saved and returned.
            e.printStackTrace();
        }
        // Writing back replaces the stored string with the normalized form, including the ring and
        // vibrate values just derived.
        saveStatusBarNotificationConfig(key, config);
        return config;
    }

    /**
     * Writes every field under fixed keys that getConfig reads back; notificationEntrance is left
     * out when null, and getConfig treats its absence as keep-default.
     */
    private static void saveStatusBarNotificationConfig(String key, StatusBarNotificationConfig config) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("downTimeBegin", config.downTimeBegin);
            jsonObject.put("downTimeEnd", config.downTimeEnd);
            jsonObject.put("downTimeToggle", config.downTimeToggle);
            jsonObject.put("ring", config.ring);
            jsonObject.put("vibrate", config.vibrate);
            jsonObject.put("notificationSmallIconId", config.notificationSmallIconId);
            jsonObject.put("notificationSound", config.notificationSound);
            jsonObject.put("hideContent", config.hideContent);
            jsonObject.put("ledargb", config.ledARGB);
            jsonObject.put("ledonms", config.ledOnMs);
            jsonObject.put("ledoffms", config.ledOffMs);
            jsonObject.put("titleOnlyShowAppName", config.titleOnlyShowAppName);
            jsonObject.put("notificationFolded", config.notificationFolded);
            if (config.notificationEntrance != null) {
                jsonObject.put("notificationEntrance", config.notificationEntrance.getName());
            }
            jsonObject.put("notificationColor", config.notificationColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if a put failed, storing whatever keys were added before the failure.
        SPHelper.set(key, jsonObject.toString());
    }

    /**
     * 设置状态栏消息提醒
     */
    public static void setNotificationToggle(boolean toggle) {
        SPHelper.set(KEY_SB_NOTIFY_TOGGLE, toggle);
    }

    /**
     * 状态栏消息提醒
     */
    public static boolean getNotificationToggle() {
        // Defaults to true, so notifications stay on until they are switched off.
        return SPHelper.get(KEY_SB_NOTIFY_TOGGLE, true);
    }
}
