/*
 * Adapts Glide to the photo picker's ImageEngine interface. One lazily created instance passes
 * each load to Glide with the caller's context, and each method picks default, bitmap-only or
 * animated-gif decoding. The three display methods are asynchronous and write into the given
 * ImageView, while getCacheBitmap blocks until Glide delivers a bitmap.
 */
package cn.elnedor.bottle.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * 相册选择器(EasyPhotos)用的Glide图片加载
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {

    }

    /**
     * The outer test skips locking once the instance exists, and the inner test stops two racing
     * callers from both constructing one.
     */
    public static GlideEngine getInstance() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     */
    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    /**
     * 加载gif的第一帧(静态图)
     */
    @Override
    public void loadGifAsBitmap(Context context, Uri gifUri, ImageView imageView) {
        Glide.with(context).asBitmap().load(gifUri).into(imageView);
    }

    /**
     * 加载gif动图
     */
    @Override
    public void loadGif(Context context, Uri gifUri, ImageView imageView) {
        Glide.with(context).asGif().load(gifUri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    /**
     * 同步取指定尺寸的图片(在子线程调用)
     */
    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        // get() waits on the calling thread and rethrows a failed load as an exception.
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get();
    }
}
