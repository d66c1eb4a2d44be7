/*
 * Extends Glide's RequestBuilder so that chained option and load calls return a GlideRequest
 * instead of a plain RequestBuilder. Apart from getDownloadOnlyRequest, each method only calls the
 * parent method and casts its result back. The casts hold because the parent returns either this
 * builder or, once autoClone is on, a copy whose runtime class stays GlideRequest. Instances come
 * from GlideRequests.as or from the copying constructor. Options, model, listeners and thumbnails
 * all live in the parent.
 */
package cn.elnedor.bottle.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copies the state of another builder under a new transcode class. It is used here to turn a
     * builder into a File request.
     */
    GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Starts an empty builder bound to a Glide instance, a request manager and a context;
     * GlideRequests.as calls this.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copies this builder as a File request and applies the parent's download-only options to the
     * copy, leaving this builder as it was.
     */
    protected GlideRequest<File> getDownloadOnlyRequest() {
        return (new GlideRequest(File.class, this)).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * The multiplier, from 0 to 1 per the annotation, scales the target size. For example, 0.5 on
     * a 200 by 100 view loads 100 by 50.
     */
    public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0D,to = 1.0D) float sizeMultiplier) {
        return (GlideRequest)super.sizeMultiplier(sizeMultiplier);
    }

    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest)super.useUnlimitedSourceGeneratorsPool(flag);
    }

    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest)super.useAnimationPool(flag);
    }

    /**
     * When true, the load reads only from the memory and disk caches and fails instead of fetching
     * from the source.
     */
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequest)super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * Sets which data, source or decoded, this load writes to the disk cache.
     */
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest)super.diskCacheStrategy(strategy);
    }

    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest)super.priority(priority);
    }

    /**
     * The placeholder shows while loading, the fallback when the model is null, and the error
     * image when the load fails. Each has a Drawable form and a resource id form.
     */
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (GlideRequest)super.placeholder(drawable);
    }

    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (GlideRequest)super.placeholder(resourceId);
    }

    public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        return (GlideRequest)super.fallback(drawable);
    }

    public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
        return (GlideRequest)super.fallback(resourceId);
    }

    public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        return (GlideRequest)super.error(drawable);
    }

    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        return (GlideRequest)super.error(resourceId);
    }

    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return (GlideRequest)super.theme(theme);
    }

    /**
     * True keeps this load out of the memory cache, both for reading and for writing.
     */
    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequest)super.skipMemoryCache(flag);
    }

    public GlideRequest<TranscodeType> override(int width, int height) {
        return (GlideRequest)super.override(width, height);
    }

    /**
     * Same as override(size, size), a square target; for example, 100 gives 100 by 100.
     */
    public GlideRequest<TranscodeType> override(int size) {
        return (GlideRequest)super.override(size);
    }

    /**
     * The key is mixed into the cache key, so changing it forces a new load instead of a cache
     * hit.
     */
    public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
        return (GlideRequest)super.signature(signature);
    }

    public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
        return (GlideRequest)super.set(option, y);
    }

    public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
        return (GlideRequest)super.decode(clazz);
    }

    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequest)super.encodeFormat(format);
    }

    /**
     * Quality runs from 0 to 100 per the annotation and is used with encodeFormat when bitmaps are
     * re-encoded for the disk cache.
     */
    public GlideRequest<TranscodeType> encodeQuality(@IntRange(from = 0L,to = 100L) int quality) {
        return (GlideRequest)super.encodeQuality(quality);
    }

    /**
     * The time, in microseconds, of the video frame to decode; it must be 0 or more.
     */
    public GlideRequest<TranscodeType> frame(@IntRange(from = 0L) long frameTimeMicros) {
        return (GlideRequest)super.frame(frameTimeMicros);
    }

    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        return (GlideRequest)super.format(format);
    }

    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        return (GlideRequest)super.disallowHardwareConfig();
    }

    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest)super.downsample(strategy);
    }

    /**
     * Timeout in milliseconds for fetching the data.
     */
    public GlideRequest<TranscodeType> timeout(int timeoutMillis) {
        return (GlideRequest)super.timeout(timeoutMillis);
    }

    /**
     * The optional forms skip resource types that have no matching transformation. The plain forms
     * require one, so such a load fails.
     */
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        return (GlideRequest)super.optionalCenterCrop();
    }

    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest)super.centerCrop();
    }

    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest)super.optionalFitCenter();
    }

    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest)super.fitCenter();
    }

    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest)super.optionalCenterInside();
    }

    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest)super.centerInside();
    }

    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest)super.optionalCircleCrop();
    }

    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest)super.circleCrop();
    }

    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest)super.transform(transformation);
    }

    /**
     * Several transformations are applied in the order given.
     */
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest)super.transform(transformations);
    }

    @Deprecated
    public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest)super.transforms(transformations);
    }

    public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest)super.optionalTransform(transformation);
    }

    /**
     * Registers a transformation for one resource class without requiring it.
     */
    public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> transcodeClasss, @NonNull Transformation<Y> y) {
        return (GlideRequest)super.optionalTransform(transcodeClasss, y);
    }

    public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> transcodeClass, @NonNull Transformation<Y> y) {
        return (GlideRequest)super.transform(transcodeClass, y);
    }

    /**
     * Removes every transformation set so far, including ones that came from defaults.
     */
    public GlideRequest<TranscodeType> dontTransform() {
        return (GlideRequest)super.dontTransform();
    }

    public GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest)super.dontAnimate();
    }

    /**
     * After lock, further option changes throw unless autoClone has been called; in that case each
     * change works on a copy and returns it.
     */
    public GlideRequest<TranscodeType> lock() {
        return (GlideRequest)super.lock();
    }

    /**
     * Also locks this builder, so option calls made after it leave the original untouched.
     */
    public GlideRequest<TranscodeType> autoClone() {
        return (GlideRequest)super.autoClone();
    }

    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideRequest)super.apply(requestOptions);
    }

    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest)super.transition(transitionOptions);
    }

    /**
     * listener replaces any listeners set so far, while addListener appends to them. Both are told
     * of each success or failure.
     */
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest)super.listener(requestListener);
    }

    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest)super.addListener(requestListener);
    }

    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> builder) {
        return (GlideRequest)super.error(builder);
    }

    /**
     * Loads this model as the error request when the main load fails.
     */
    public GlideRequest<TranscodeType> error(@Nullable Object object) {
        return (GlideRequest)super.error(object);
    }

    /**
     * The thumbnail request runs alongside the main one and is shown until the main result
     * arrives.
     */
    public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> builder) {
        return (GlideRequest)super.thumbnail(builder);
    }

    @SafeVarargs
    public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... builders) {
        return (GlideRequest)super.thumbnail(builders);
    }

    public GlideRequest<TranscodeType> thumbnail(@Nullable List<RequestBuilder<TranscodeType>> requestBuilderList) {
        return (GlideRequest)super.thumbnail(requestBuilderList);
    }

    @Deprecated
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequest)super.thumbnail(sizeMultiplier);
    }

    /**
     * Sets the model to load; each typed overload below does the same for its own kind of source.
     */
    public GlideRequest<TranscodeType> load(@Nullable Object obj) {
        return (GlideRequest)super.load(obj);
    }

    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest)super.load(bitmap);
    }

    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest)super.load(drawable);
    }

    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest)super.load(string);
    }

    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest)super.load(uri);
    }

    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest)super.load(file);
    }

    /**
     * The Integer is a raw or drawable resource id.
     */
    public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer integer) {
        return (GlideRequest)super.load(integer);
    }

    @Deprecated
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        return (GlideRequest)super.load(url);
    }

    public GlideRequest<TranscodeType> load(@Nullable byte[] bytes) {
        return (GlideRequest)super.load(bytes);
    }

    /**
     * Returns an unlocked copy, which is the way to change a builder after lock.
     */
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest)super.clone();
    }
}
