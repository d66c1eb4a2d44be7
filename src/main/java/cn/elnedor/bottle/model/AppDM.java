/*
 * Wraps two app-level network calls that go through the RetrofitClient held by the base class. The
 * first is a version check that sends the installed version name along with the shared signature
 * parameters. The second is a file download that streams the response body to a path on disk. The
 * check only returns the client's Observable. The download is enqueued at once and reports
 * problems through the DownloadProgressHandler.
 */
package cn.elnedor.bottle.model;

import android.content.Context;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.http.download.DownloadProgressHandler;
import cn.elnedor.bottle.model.bean.Version;
import cn.elnedor.bottle.utils.APKUtil;
import cn.elnedor.bottle.utils.L;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppDM extends BaseDM {

    public Observable<HttpResponse<Version>> check(Context context) {

        // The installed version name is sent as versionNo inside the same signed map every other
        // request uses.
        String version = APKUtil.getVersionName(context);
        Map<String, String> map = getSignParam();
        map.put("versionNo", version);

        return client.getApi().checkVersion(map);
    }

    /**
     * Runs asynchronously via enqueue. handler.sendFailMessage is called on a non-2xx response, a
     * failed write or a transport error.
     */
    public void download(final DownloadProgressHandler handler,
                         String url,
                         final String saveFilePath) {

        client.getApi()
                .downloadFileWithDynamicUrlSync(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // isSuccessful is true only for 2xx codes, so a 404 or 500 takes the else
                        // branch. onFailure covers the case where no response arrived at all.
                        if (response.isSuccessful()) {
                            L.d("server contacted and has file");
                            // When the write succeeds, nothing is sent to the handler from this
                            // callback; only the failure paths call it.
                            boolean writtenToDisk = writeResponseBodyToDisk(response.body(), saveFilePath);
                            L.d("file download was a success? " + writtenToDisk);
                            if (!writtenToDisk) {
                                handler.sendFailMessage();
                            }
                        } else {
                            L.d("server contact failed");
                            handler.sendFailMessage();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        throwable.printStackTrace();
                        L.e("error:" + throwable.getMessage());
                        handler.sendFailMessage();
                    }

                });
    }

    /**
     * Returns true only after every byte has been copied and flushed. Any IOException from
     * opening, reading, writing or closing gives false, and the stack trace is printed.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body,String filePath) {
        try {
            // FileOutputStream creates or truncates this file. If the parent directory is missing,
            // it throws FileNotFoundException, which the inner catch turns into false.
            File futureStudioIconFile = new File(filePath);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength is -1 when the server sends no length, so the log can read "x of
                // -1". The value is only logged and never used to end the loop.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                // The copy runs until read returns -1, and a read may return fewer than 4096
                // bytes. For example, a 10000-byte body could arrive as reads of 4096, 4096 and
                // 1808. Only the count actually read is written, so leftover buffer bytes never
                // reach the file.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    L.d("file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                // The finally block still runs after this return. If a close throws, that
                // IOException replaces the true result and the outer catch returns false instead.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
