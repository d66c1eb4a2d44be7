// Stand-in for Luban (top.zibin.luban): JPEG image compression on a background thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    /**
     * The image is decoded at a power-of-two sample size, doubled while the long side divided by
     * the doubled size stays at or above 1280, so a 4000-pixel side gets 2 (2000 pixels) and a
     * 2400-pixel side gets 1. This differs from Luban, which derives its sample size from the side
     * ratio and its own size thresholds.
     */
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private final List<File> mFiles = new ArrayList<>();
        private int mIgnoreKb = 100;
        private OnCompressListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder load(List<File> files) {
            mFiles.addAll(files);
            return this;
        }

        /** Files up to this many KB are handed back as they are. */
        public Builder ignoreBy(int kb) {
            mIgnoreKb = kb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        /** Compresses the files one by one on a background thread; each gets onStart then onSuccess or onError. */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final File dir = new File(mContext.getCacheDir(), "luban_disk_cache");
            new Thread(() -> {
                dir.mkdirs();
                for (File src : mFiles) {
                    main.post(mListener::onStart);
                    try {
                        File out = compress(src, new File(dir, System.nanoTime() + ".jpg"));
                        main.post(() -> mListener.onSuccess(out));
                    } catch (Exception e) {
                        main.post(() -> mListener.onError(e));
                    }
                }
            }).start();
        }

        private File compress(File src, File out) throws IOException {
            if (src.length() <= mIgnoreKb * 1024L) {
                return src;
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src.getPath(), o);
            int side = Math.max(o.outWidth, o.outHeight);
            o.inSampleSize = 1;
            while (side / (o.inSampleSize * 2) >= MAX_SIDE) o.inSampleSize *= 2;
            o.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), o);
            if (bitmap == null) throw new IOException("无法解码图片: " + src);
            int degree;
            switch (new ExifInterface(src.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
                default: degree = 0;
            }
            if (degree != 0) {
                Matrix m = new Matrix();
                m.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            }
            bitmap.recycle();
            return out;
        }
    }
}
