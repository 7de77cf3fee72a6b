package com.zaltenex.ghost.network.http;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A multipart/form-data POST, sent where the tiku.api.base setting says (BaseUrlInterceptor).
 *
 * params: {name, value} pairs sent as form fields.
 * files: {field name, file name, content type, local path} sent as file parts.
 */
public class HttpMultipartRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new BaseUrlInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private final String url;
    private final List<String[]> params;
    private final List<String[]> files;

    public HttpMultipartRequest(String url, List<String[]> params, List<String[]> files) {
        this.url = url;
        this.params = params;
        this.files = files;
    }

    /**
     * Sends the request on the calling thread (not the main thread) and returns the response
     * body. Throws IOException on a network failure, a missing file or a non-2xx status.
     */
    public byte[] send() throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (String[] param : params) {
                body.addFormDataPart(param[0], param[1] == null ? "" : param[1]);
            }
        }
        if (files != null) {
            for (String[] file : files) {
                File local = new File(file[3]);
                if (!local.isFile()) {
                    throw new IOException("no such file: " + file[3]);
                }
                MediaType type = MediaType.parse(file[2] == null ? "" : file[2]);
                if (type == null) {
                    type = MediaType.parse("application/octet-stream");
                }
                body.addFormDataPart(file[0], file[1], RequestBody.create(type, local));
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            ResponseBody responseBody = response.body();
            return responseBody == null ? new byte[0] : responseBody.bytes();
        }
    }
}
