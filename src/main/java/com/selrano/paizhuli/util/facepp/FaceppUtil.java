/*
 * Sends a multipart POST to COMPARE_URL through one shared OkHttpClient, with the face_token field
 * and the photo as image_file. The okhttp callback runs off the main thread. On a response, the
 * given callback parses it there, and onResponse with the parsed object is posted to the main
 * looper. A network failure or a parse exception is posted as onError instead. The response is
 * closed after parsing whether or not parsing succeeded.
 */
package com.selrano.paizhuli.util.facepp;

import android.os.Handler;
import android.os.Looper;

import com.selrano.paizhuli.global.MyConstant;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 人脸比对：把登录时拍的照片和已登记人脸的 face_token 发给服务端比对。
 * 服务端以 JSON 回答 confidence 和 thresholds（"1e-3"、"1e-4"、"1e-5"）。
 * callback 的 parseNetworkResponse 在网络线程执行，onResponse、onError 在主线程执行。
 */
public class FaceppUtil {

    public static final String COMPARE_URL = MyConstant.SERVER_URL + "facepp/compare";

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper; posting to it moves each callback delivery onto the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void faceCompare(String faceToken, File imageFile, final Callback callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("face_token", faceToken)
                .addFormDataPart("image_file", imageFile.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), imageFile))
                .build();
        Request request = new Request.Builder().url(COMPARE_URL).post(body).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // Parsing happens before the post, while the body is still open; the request
                    // id passed is always 0.
                    final Object result = callback.parseNetworkResponse(response, 0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                } finally {
                    // Closed in finally, after parseNetworkResponse has read the body, whether
                    // parsing succeeded or threw. onResponse therefore gets only the parsed result
                    // and cannot read the response.
                    response.close();
                }
            }
        });
    }
}
