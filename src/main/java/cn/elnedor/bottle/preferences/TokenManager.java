/*
 * Stores the login token and the current chat partner's user id in the private AppPrefs
 * preferences. When AppPrefs holds no token, getToken falls back to one kept through SPHelper
 * under a hex-encoded key. Writes use apply, so they are committed asynchronously.
 */
package cn.elnedor.bottle.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.elnedor.bottle.utils.SPHelper;

public class TokenManager {

    //存储token
    private SharedPreferences sharedPreferences;
    private static final String PREF_NAME = "AppPrefs";
    private static final String KEY_TOKEN = "Token";
    private static final String CHAT_TARGETUID_KEY="CHAT_TARGETUID_KEY";

    /**
     * Key for the fallback entry: the uppercase hex of the bytes of "token".
     */
    public static final  String SPTOKEN= AESUtils.toHex("token".getBytes());

    public TokenManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    //保存token
    public void saveToken(String token) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_TOKEN, token);
        editor.apply();
    }

    //获取token
    public String getToken() {
        String token = sharedPreferences.getString(KEY_TOKEN, null);
        // The fallback value is not copied back into AppPrefs, so it is looked up again on each
        // call. If both are empty, the value read from AppPrefs (null or empty) is returned.
        if (TextUtils.isEmpty(token)) {
            String sptoken = SPHelper.get(SPTOKEN, "");
            if (!TextUtils.isEmpty(sptoken)) {
                token = new String(SPHelper.string2Bytes(sptoken));
            }
        }
        return token;
    }

    //删除token
    public void removeToken() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the AppPrefs entry is removed and the SPHelper entry is left, so getToken may still
        // return a value afterwards.
        editor.remove(KEY_TOKEN);
        editor.apply();
    }

    /**
     * 获取聊天界面中对方用户的ID
     */
    public Long getTargetUId() {
        // Returns 0 when no id has been saved.
        return sharedPreferences.getLong(CHAT_TARGETUID_KEY, 0);
    }

    public void saveTargetUId(Long targetUId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The Long is unboxed here, so passing null throws NullPointerException.
        editor.putLong(CHAT_TARGETUID_KEY, targetUId);
        editor.apply();
    }
}
