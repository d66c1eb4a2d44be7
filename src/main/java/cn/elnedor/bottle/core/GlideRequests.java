/*
 * Extends Glide's RequestManager so that its request factories return GlideRequest builders. The
 * override of as constructs a GlideRequest directly. The parent's asBitmap, asDrawable, asGif,
 * asFile, load and download methods all build their requests through as, which is why the casts in
 * the other overrides hold. setRequestOptions wraps any default options that are not already
 * GlideOptions before storing them.
 */
package cn.elnedor.bottle.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    /**
     * Binds requests to a lifecycle so that they pause, resume and clear with it; the tree node
     * links to child request managers.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest(this.glide, this, resourceClass, this.context);
    }

    /**
     * Merges the given options into the current defaults, while setDefaultRequestOptions below
     * replaces them. Both affect only requests built afterwards.
     */
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests)super.applyDefaultRequestOptions(requestOptions);
    }

    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests)super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * Makes requests clear, not just pause, when the lifecycle stops.
     */
    public synchronized GlideRequests clearOnStop() {
        return (GlideRequests)super.clearOnStop();
    }

    /**
     * The listener is added to each request started by this manager.
     */
    public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideRequests)super.addDefaultRequestListener(requestListener);
    }

    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest)super.asBitmap();
    }

    @NonNull
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest)super.asGif();
    }

    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest)super.asDrawable();
    }

    /**
     * Each load form builds a Drawable request with the given model; calling into or submit on the
     * result starts it.
     */
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest)super.load(bitmap);
    }

    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest)super.load(drawable);
    }

    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest)super.load(string);
    }

    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest)super.load(uri);
    }

    @CheckResult
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest)super.load(file);
    }

    @CheckResult
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer integer) {
        return (GlideRequest)super.load(integer);
    }

    @CheckResult
    @Deprecated
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest)super.load(url);
    }

    @CheckResult
    public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
        return (GlideRequest)super.load(bytes);
    }

    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object obj) {
        return (GlideRequest)super.load(obj);
    }

    /**
     * Options of any other RequestOptions type are applied onto a fresh GlideOptions before being
     * stored; GlideOptions instances are stored as given.
     */
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if(requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions((new GlideOptions()).apply(requestOptions));
        }

    }

    /**
     * downloadOnly and download fetch the source data into the disk cache and yield a File, with
     * no decoding or transforms.
     */
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest)super.downloadOnly();
    }

    public GlideRequest<File> download(@Nullable Object o) {
        return (GlideRequest)super.download(o);
    }

    @NonNull
    public GlideRequest<File> asFile() {
        return (GlideRequest)super.asFile();
    }
}
