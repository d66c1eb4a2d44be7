// Stand-in for the yunxin chatkit media helper: copies picked images to files and makes camera files and their content Uris.
package com.netease.yunxin.kit.chatkit.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.netease.yunxin.kit.corekit.im.IMKitClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SendMediaHelper {
    public interface Callback {
        void onSuccess(File file);
    }

    /** Copies the picked image into the cache dir and calls back with the copy; a failed copy calls nothing. */
    public static void handleImage(Uri uri, boolean isOriginal, Callback callback) {
        Context context = IMKitClient.getApplicationContext();
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        callback.onSuccess(file);
    }

    public static File createImageFile() throws IOException {
        Context context = IMKitClient.getApplicationContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }

    public static Uri getUriForFile(File file) {
        Context context = IMKitClient.getApplicationContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
    }
}
