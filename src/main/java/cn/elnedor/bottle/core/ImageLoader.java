/*
 * Glide module plus static helpers for showing images in views. Because the class is annotated as
 * the app's Glide module, Glide runs registerComponents when it initializes, so network loads
 * keyed by GlideUrl go through RedirectUrlLoader. The annotation also makes Glide's processor
 * generate the GlideApp API that most helpers use. Each helper builds one request from a context,
 * a source and a target, and picks the scaling, rounding, caching and placeholder. loadFromFile
 * does not use Glide: it decodes a local file itself and uses calculateInSampleSize to scale it
 * down to the view.
 */
package cn.elnedor.bottle.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.elnedor.bottle.core.image.GlideCircleTransform;
import cn.elnedor.bottle.core.image.GlideRoundTransform;
import cn.elnedor.bottle.core.image.RedirectUrlLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.InputStream;

@GlideModule
public class ImageLoader extends AppGlideModule {

    public ImageLoader() {
        super();
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace drops every loader already registered for GlideUrl to InputStream and installs
        // this factory instead, so URL loads through this module use RedirectUrlLoader and not
        // Glide's default HTTP loader.
        registry.replace(GlideUrl.class, InputStream.class, new RedirectUrlLoader.Factory());
    }

    public static void loadAvatar(Context context, ImageView avatar, String url) {
        // While the request is in flight the default avatar drawable is shown, and it stays there
        // if the URL is null.
        GlideApp.with(context)
                .load(url)
                .centerCrop()
                .transform(new GlideCircleTransform(avatar.getContext()))
                .placeholder(cn.elnedor.appcommon.R.drawable.ic_default_avatar)
                .into(avatar);
    }

    public static void loadRoundImg(Context context, ImageView avatar, String url) {
        // Cuts the URL at the first "@!" and drops that marker and everything after it; for
        // example "a.jpg@!thumb" becomes "a.jpg". A URL without the marker is left as it is.
        if (url != null && url.contains("@!")) {
            url = url.substring(0, url.indexOf("@!"));
        }
        // The decode is capped at 300x300. CenterCrop runs before the rounding transform, so the
        // corners are cut from the cropped square and not from the original shape.
        GlideApp.with(context)
                .load(url)
                .override(300, 300)
                .transform(new CenterCrop(), new GlideRoundTransform(avatar.getContext(), 12))
                .placeholder(cn.elnedor.appcommon.R.drawable.ic_default_avatar)
                .into(avatar);
    }

    public static void loadRoundImg(Context context, ImageView avatar, String url, int size) {
        if (url != null && url.contains("@!")) {
            url = url.substring(0, url.indexOf("@!"));
        }
        // Returns before Glide.with is reached, so no request is started against an activity that
        // is already going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Same as the two-argument overload, except that the caller chooses the square size and
        // the corner radius is 15 instead of 12.
        GlideApp.with(context)
                .load(url)
                .override(size, size)
                .transform(new CenterCrop(), new GlideRoundTransform(avatar.getContext(), 15))
                .placeholder(cn.elnedor.appcommon.R.drawable.ic_default_avatar)
                .into(avatar);
    }

    public static void loadRoundImg(Context context, ImageView avatar, String url, int defaultImg, int radius) {
        if (url != null && url.contains("@!")) {
            url = url.substring(0, url.indexOf("@!"));
        }
        // The caller picks both the placeholder and the corner radius, and the size stays fixed at
        // 300.
        GlideApp.with(context)
                .load(url)
                .override(300, 300)
                .transform(new CenterCrop(), new GlideRoundTransform(avatar.getContext(), radius))
                .placeholder(defaultImg)
                .into(avatar);
    }


    public static void load(Context context, ImageView view, String url) {
        GlideApp.with(context)
                .load(url)
                .centerCrop()
                .placeholder(cn.elnedor.appcommon.R.drawable.ic_default_avatar)
                .into(view);
    }

    public static void load(Context context, ImageView view, String url, int placeholer) {
        GlideApp.with(context)
                .load(url)
                .centerCrop()
                .placeholder(placeholer)
                .into(view);
    }

    public static void loadDefaultSmall(Context context, ImageView view, String url, int placeholer) {
        // Adds the style query parameter unless the URL already has one, using "&" when a query
        // string exists; "h/a.jpg" becomes "h/a.jpg?x-oss-process=style/p80" and "h/a.jpg?v=1"
        // becomes "h/a.jpg?v=1&x-oss-process=style/p80". Null and empty URLs are passed on
        // unchanged.
        if (!TextUtils.isEmpty(url) && !url.contains("x-oss-process=style")) {
            url = url + (url.contains("?") ? "&" : "?") + "x-oss-process=style/p80";
        }
        // thumbnail(0.1f) first shows the same image at a tenth of the target size. ALL caches
        // both the source data and the transformed result on disk.
        GlideApp.with(context)
                .load(url)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.1f)
                .centerCrop()
                .placeholder(placeholer)
                .into(view);
    }

    public static void load(Context context, ImageView view, File file) {
        GlideApp.with(context)
                .load(file)
                .centerCrop()
                .placeholder(cn.elnedor.appcommon.R.drawable.ic_default_avatar)
                .into(view);
    }

    public static void loadFitCenter(Context context, ImageView view, String url) {
        // Uses plain Glide.with and not GlideApp. fitCenter shows the whole image inside the view
        // without cropping.
        Glide.with(context)
                .load(url)
                .fitCenter()
                .placeholder(cn.elnedor.appcommon.R.drawable.ic_default_avatar)
                .into(view);
    }

    public static void loadFitCenterDiskCacheStrategy(Context context, ImageView view, String url) {
        // Skips both the disk cache and the memory cache, so every call fetches and decodes the
        // image again. No placeholder is set.
        Glide.with(context)
                .load(url)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(view);
    }

    public static void load(Context context, String url, final SimpleCallback<Bitmap> callback) {
        // asBitmap hands the decoded Bitmap to the SimpleTarget. When onResourceReady fires, the
        // callback is invoked with true and that bitmap.
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .placeholder(cn.elnedor.appcommon.R.drawable.anim_loading)
                .error(cn.elnedor.appcommon.R.drawable.load_fail)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        callback.onResult(true, resource);
                    }
                });
    }

    public static void cancel(View view) {
    }


    /**
     * 使用文件的本地路径
     */
    public static void loadFromFile(ImageView imageView,String localPath) {
        // A null or empty path returns without changing the view.
        if(TextUtils.isEmpty(localPath)){
            return;
        }
        // 获取图片的宽和高，并不把图片加载到内存中
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath,options);
        // Before layout the view reports 0 for width and height, so the sample size is left at its
        // default and the full-size image is decoded.
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            options.inSampleSize = calculateInSampleSize(options, imageView.getWidth(), imageView.getHeight());
        }
        // Must be reset to false; otherwise the second decode would again return only the bounds
        // and no bitmap.
        options.inJustDecodeBounds=false;
        // decodeFile returns null when the file cannot be decoded, and setImageBitmap(null) then
        // leaves the view with no image.
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 根据目标宽高计算图片的采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //获取原始图片的宽和高
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Takes the smaller of the two rounded ratios so the tighter side stays near the requested
        // size; for example a 4000x3000 image for a 1000x500 view gives min(4, 6) = 4. A ratio
        // that rounds to 0 counts as 1 for the decoder, and the decoder also rounds values down to
        // a power of two.
        if (height > reqHeight || width > reqWidth) {
            int haltHeight = Math.round((float) height / reqHeight);
            int haltWidth = Math.round((float) width / reqWidth);
            inSampleSize = haltHeight < haltWidth ? haltHeight : haltWidth;
        }
        return inSampleSize;
    }

}
