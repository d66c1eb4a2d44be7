/*
 * Deletes a path recursively: it removes children depth-first before their directory, because a
 * non-empty directory cannot be deleted.
 */
package cn.elnedor.bottle.utils.file;

import android.text.TextUtils;

import java.io.File;

public class AttachmentStore {

    private AttachmentStore() {

    }

    /**
     * 删除文件或目录(含目录下所有内容)
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file or an unreadable directory, so the recursion stops
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
