package com.zaltenex.ghost.network.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends every request to a replacement server when the system property tiku.api.base is set
 * (e.g. "http://127.0.0.1:34567"): scheme, host and port are taken from it, path and query are
 * kept. Without the property requests go to the hosts the code names.
 */
public class BaseUrlInterceptor implements Interceptor {

    public static final String PROPERTY = "tiku.api.base";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String base = System.getProperty(PROPERTY);
        if (base == null || base.trim().isEmpty()) {
            return chain.proceed(request);
        }
        HttpUrl baseUrl = HttpUrl.parse(base.trim());
        if (baseUrl == null) {
            throw new IOException(PROPERTY + " is not an http(s) url: " + base);
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
