/*
 * Builds one shared Retrofit instance over the app's OkHttpClient and exposes the generated
 * ApiService, plus helpers that wrap files and strings as multipart parts for upload calls.
 */
package cn.elnedor.bottle.http;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private ApiService mApi;
    private RetrofitClient mInstance;
    private RetrofitClient() {
        init();
    }
    public static RetrofitClient getInstance() {
       return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class defers construction until getInstance first touches it, and JVM class
     * initialisation makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        private static RetrofitClient INSTANCE = new RetrofitClient();
    }

    /**
     * Reuses the client from HttpClient so its configuration applies to every API call; Gson
     * parses bodies and the RxJava2 adapter lets ApiService methods return reactive types.
     */
    private void init() {
        OkHttpClient client = HttpClient.getInstance().getClient();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://api.example")
                .build();

        mApi = retrofit.create(ApiService.class);

    }

    public ApiService getApi() {
        return mApi;
    }


    public MultipartBody.Part prepareFilePart(String partName, File file) {
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                file);

        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * The string itself becomes the part's body, typed as multipart/form-data.
     */
    public RequestBody prepareStringPart(String fileName) {
        return RequestBody.create(
                MediaType.parse("multipart/form-data"),
                fileName);
    }

}
