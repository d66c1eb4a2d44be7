/*
 * Glide model loader for GlideUrl that runs each address through HttpClient.redirect and then
 * hands it to Glide's HttpGlideUrlLoader. This way images follow the same server override as
 * requests made with the shared OkHttp client. Its Factory builds a new loader on each build call.
 */
package cn.elnedor.bottle.core.image;

import androidx.annotation.NonNull;

import cn.elnedor.bottle.http.HttpClient;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

import java.io.InputStream;

import okhttp3.HttpUrl;

/**
 * Glide 的网络图片: 地址先按 HttpClient 的服务器设置改写, 再由 Glide 自带的 HTTP 加载。
 */
public class RedirectUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final HttpGlideUrlLoader mHttp = new HttpGlideUrlLoader();

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
        // HttpUrl.parse returns null for text it cannot parse; such URLs go through unchanged.
        HttpUrl parsed = HttpUrl.parse(url.toStringUrl());
        GlideUrl target = parsed == null ? url : new GlideUrl(HttpClient.redirect(parsed).toString());
        return mHttp.buildLoadData(target, width, height, options);
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        // Claims every GlideUrl, so a registered instance serves all URL image loads.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new RedirectUrlLoader();
        }

        /**
         * Each built loader holds nothing shared, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }
    }
}
