/*
 * Lazily builds one shared OkHttpClient with fixed timeouts. Its first interceptor rewrites every
 * request URL through redirect, the same static method that RedirectUrlLoader calls for images.
 */
package cn.elnedor.bottle.http;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * 全局唯一的 OkHttpClient。设置了系统属性 bottle.server(如 "http://127.0.0.1:34567")时,
 * 所有主机名以 ".example" 结尾的请求改发到该服务器, 路径和参数不变。
 */
public class HttpClient {
    private OkHttpClient mClient;

    private HttpClient() {
        // The redirect interceptor is added before LogInterceptor, so the logger already sees the
        // rewritten URL.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(redirect(chain.request().url())).build()))
                .addInterceptor(new LogInterceptor())
                .build();
    }

    public static HttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initialises this holder class on the first getInstance call, so creation is lazy and
     * happens only once, even across threads.
     */
    private static class SingletonHolder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /** 设置了 bottle.server 时, 主机名以 ".example" 结尾的地址改到该服务器(路径和参数不变); Glide 的图片也经由这里。 */
    public static HttpUrl redirect(HttpUrl url) {
        // The property is read on every call, so a runtime change applies to the next request.
        String server = System.getProperty("bottle.server");
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        // Unset or unparsable server text yields null here, which leaves every URL alone; a host
        // named just "example" has no dot and does not match either.
        if (target == null || !url.host().endsWith(".example")) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
