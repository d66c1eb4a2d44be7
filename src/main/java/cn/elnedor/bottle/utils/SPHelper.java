/*
 * Static front for one private SharedPreferences file. init must run before any other call,
 * because every method uses the static sp. The typed get and set pairs write with apply, so the
 * in-memory value changes at once and the disk write happens later. Objects are stored through
 * Java serialization as an uppercase hex string. String sets act as record lists, searched by
 * exact match or by prefix, and the fixed keys get named accessors for a few app values.
 */
package cn.elnedor.bottle.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences存储, 使用前在Application里init
 */
public class SPHelper {

    private static final String NAME = "bottle_sp";
    private static final String KEY_IM_TOKEN = "imToken";
    private static final String KEY_OAID = "oaid";
    private static final String KEY_LUCK_PAN = "luckPanDatas";
    private static final String KEY_TEENAGER_OPEN = "teenagerOpen";
    private static final String KEY_TEENAGER_PWD = "teenagerPwd";

    /**
     * Null until init runs, so any earlier call throws NullPointerException.
     */
    private static SharedPreferences sp;

    private SPHelper() {

    }

    public static void init(Context context) {
        // Uses the application context, so the helper holds no Activity.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key, String def) {
        return sp.getString(key, def);
    }

    public static boolean get(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public static int get(String key, int def) {
        return sp.getInt(key, def);
    }

    public static void set(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static void set(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static void set(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * 对象序列化后以十六进制串保存, obj须实现Serializable
     */
    public static void saveObject(String key, Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Closing flushes the object stream into bos before its bytes are read.
            oos.close();
            set(key, bytes2HexString(bos.toByteArray()));
        } catch (Exception e) {
            // On failure, such as a non-Serializable object, the trace is printed and nothing is
            // stored.
            e.printStackTrace();
        }
    }

    /**
     * 读取saveObject保存的对象, 没有或读取失败返回null
     */
    public static Object getObject(String key) {
        String hex = get(key, "");
        // The empty default marks a missing key.
        if (hex.isEmpty()) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(string2Bytes(hex)))) {
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String bytes2HexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Writes two uppercase hex digits per byte, so 0x0A becomes "0A" and the string is
            // twice the byte count.
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }

    public static byte[] string2Bytes(String hex) {
        // Reads two characters per byte. An odd trailing character is ignored, and a non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 往名为name的集合中加一条记录
     */
    public static void save(String name, String value) {
        // Copies the set from getStringSet before adding, because SharedPreferences forbids
        // changing that instance.
        Set<String> set = new HashSet<>(sp.getStringSet(name, new HashSet<String>()));
        // Adding a value already present changes nothing, since this is a set.
        set.add(value);
        sp.edit().putStringSet(name, set).apply();
    }

    /**
     * 集合name中是否有记录: equals为true时要求完全相同, 否则以value开头即可
     */
    public static boolean beSave(String name, String value, boolean equals) {
        return find(name, value, equals) != null;
    }

    /**
     * 集合name中以value开头的记录, 没有返回null
     */
    public static String getSave(String name, String value) {
        return find(name, value, false);
    }

    private static String find(String name, String value, boolean equals) {
        for (String item : sp.getStringSet(name, new HashSet<String>())) {
            // Returns the first match in HashSet order, which isn't fixed when several items share
            // the prefix. Example: with records "a1" and "b2", the prefix "a" returns "a1".
            if (equals ? item.equals(value) : item.startsWith(value)) {
                return item;
            }
        }
        return null;
    }

    public static String getImToken() {
        return get(KEY_IM_TOKEN, "");
    }

    public static void saveImToken(String token) {
        set(KEY_IM_TOKEN, token);
    }

    public static String getOaid() {
        return get(KEY_OAID, "");
    }

    public static void setOaid(String oaid) {
        set(KEY_OAID, oaid);
    }

    /**
     * 转盘内容, 逗号分隔
     */
    public static String getLuckPanDatas() {
        return get(KEY_LUCK_PAN, "");
    }

    public static void setLuckPanDatas(String datas) {
        set(KEY_LUCK_PAN, datas);
    }

    public static boolean isTeenagerOpen() {
        return get(KEY_TEENAGER_OPEN, false);
    }

    public static void setTeenagerOpen(boolean open) {
        set(KEY_TEENAGER_OPEN, open);
    }

    public static String getTeenagerPwd() {
        return get(KEY_TEENAGER_PWD, "");
    }

    public static void setTeenagerPwd(String pwd) {
        set(KEY_TEENAGER_PWD, pwd);
    }
}
