package com.android.tiku.architect.net.request;

import okhttp3.Request;

/**
 * A GET of a question's js file. The environment tag becomes the request's tag, so the request is
 * cancelled with the screen that made it.
 */
public class GetJsRequest {

    private final String url;
    private Object environmentTag;

    public GetJsRequest(String url) {
        this.url = url;
    }

    public GetJsRequest setEnvironmentTag(Object environmentTag) {
        this.environmentTag = environmentTag;
        return this;
    }

    public Object getEnvironmentTag() {
        return environmentTag;
    }

    public String getUrl() {
        return url;
    }

    public Request build() {
        return new Request.Builder().url(url).get().tag(environmentTag).build();
    }
}
