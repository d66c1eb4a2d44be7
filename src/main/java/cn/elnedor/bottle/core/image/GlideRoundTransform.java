/*
 * Glide transformation that rounds bitmap corners with a pixel radius fixed at construction. The
 * radius is part of equality, hash and disk cache key, so different radii never share a cached
 * result.
 */
package cn.elnedor.bottle.core.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 圆角图片, 圆角半径以 dp 给出。
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "cn.elnedor.bottle.core.image.GlideRoundTransform";
    private final int radius;

    public GlideRoundTransform(Context context, int dp) {
        // Converts dp to pixels; for example, density 3.0 and 8 dp give round(24.0) = 24 px.
        radius = Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; only the corners change.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text is the ID with the radius appended, for example the ID followed by 24.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
