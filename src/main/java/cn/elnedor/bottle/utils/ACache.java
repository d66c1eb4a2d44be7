/*
 * Caches values in files under the app's cache directory, one file per key, each starting with an
 * 8-byte expiry time followed by the payload. Strings are stored with an expiry given in seconds
 * and Serializable objects with none. All reads go through read, which deletes an expired file and
 * reports a miss. File access is serialized by the synchronized write and read, and a single
 * instance is created on the first get.
 */
package cn.elnedor.bottle.utils;

import android.content.Context;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * 文件缓存, 每个key一个文件, 文件开头是过期时间(毫秒, -1为永不过期), 过期的数据读取时删除
 */
public class ACache {

    private static ACache sInstance;
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the directory is fixed by
     * the first context, and later contexts are ignored.
     */
    public static synchronized ACache get(Context context) {
        if (sInstance == null) {
            sInstance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return sInstance;
    }

    /**
     * @param saveTime 保存时间, 单位秒
     */
    public void put(String key, String value, int saveTime) {
        // Expiry is an absolute time in milliseconds: saveTime 60 at time T is stored as T +
        // 60000; multiplying by 1000L keeps the product in long range.
        write(key, value.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis() + saveTime * 1000L);
    }

    /**
     * Stored with expiry -1, so it never expires; a serialization failure is printed and nothing
     * is written.
     */
    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            // Closing flushes the object stream's buffered bytes into bos before toByteArray reads
            // them.
            oos.close();
            write(key, bos.toByteArray(), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // The caller must cast the result; any failure, such as a changed class, yields null.
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            // Works for keys written through the String put; an object payload fails to parse and
            // gives null.
            return new JSONArray(new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String key) {
        // Files are named by the key's hashCode, so two keys with equal hash codes map to the same
        // file.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    private synchronized void write(String key, byte[] data, long expireTime) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            // Header first: this 8-byte long is what read's readLong takes back.
            out.writeLong(expireTime);
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expireTime = in.readLong();
            // -1 marks no expiry; an expiry earlier than now removes the file and reports a miss.
            if (expireTime != -1 && System.currentTimeMillis() > expireTime) {
                in.close();
                file.delete();
                return null;
            }
            // Payload length is the file length minus the 8 header bytes: a 108-byte file yields
            // 100 bytes.
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            // Any read error, including a file shorter than its header, is reported as a miss.
            return null;
        }
    }
}
