/*
 * Logs each HTTP exchange that passes through the OkHttp chain. It times the call and buffers the
 * response body into memory so it can print it. It then prints the request line and, for form
 * POSTs, the encoded fields. Finally it hands back a copy of the response with a rebuilt body, so
 * the rest of the chain can still read it.
 */
package cn.elnedor.bottle.http;

import cn.elnedor.bottle.utils.L;

import io.reactivex.exceptions.UndeliverableException;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/***
 * 日志拦截器
 */
public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The start time is taken before proceed, so the logged duration covers the downstream
        // interceptors and the network call.
        long t1 = System.currentTimeMillis();

        //1.请求之后的回调数据
        Response response = null;
        try {
            response = chain.proceed(chain.request());
        } catch (UndeliverableException e) {
            e.printStackTrace();
            throw new IOException();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        if (request == null) return null;
        long t2 = System.currentTimeMillis();
        //2.响应时间
        long duration = t2 - t1;
        //3.获取返回的数据
        ResponseBody responseBody = response.body();
        String responseBodyString = "";
        byte[] responseBodyBytes = new byte[0];
        MediaType mediaType = null;
        if (responseBody != null) {
            mediaType = responseBody.contentType();
            // bytes() reads the whole body into memory and consumes it, so the response must be
            // rebuilt before returning.
            responseBodyBytes = responseBody.bytes();
            // The string is decoded from a throwaway body over the same bytes, which leaves the
            // array intact for the rebuilt response.
            responseBodyString = ResponseBody.create(mediaType, responseBodyBytes).string();
        }
        //4.打印
        L.d("Request| " + request.toString());
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    sb.append(body.encodedName(i) + "=" +
                            body.encodedValue(i) + ",");
                }
                // Trims the trailing comma, for example a=1,b=2, becomes a=1,b=2; a form with no
                // fields leaves the builder empty and skips this.
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 1, sb.length());
                }
                L.d("RequestParams:{" + sb.toString() + "}");
            }
        }
        L.d("Response:" + responseBodyString);
        L.d("----------End:" + duration + "毫秒----------");
        // Attaches a fresh body built from the buffered bytes with the original media type. Without
        // it, later readers would get a consumed body.
        return response.newBuilder()
                .body(ResponseBody.create(
                        mediaType, responseBodyBytes))
                .build();
    }
}
