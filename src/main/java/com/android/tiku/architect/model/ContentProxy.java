/*
 * Holds one piece of question content, either inline HTML or a link to a JS file that yields HTML,
 * and renders it into an ImageTextView. setView stores a weak reference to the view and calls
 * render. render either pushes elements that are already parsed or starts loading. Cached or
 * downloaded JS text is converted to HTML and parsed, while inline HTML is parsed on
 * HtmlParseExecutor. Each loader stores the parsed list in mHtmlList and calls render again only
 * when that list is non-empty, which ends the cycle.
 */
package com.android.tiku.architect.model;

import android.text.TextUtils;
import android.util.Log;

import com.android.tiku.architect.common.ui.question.ImageTextView;
import com.android.tiku.architect.dataconverter.ExerciseDataConverter;
import com.android.tiku.architect.executor.HtmlParseExecutor;
import com.android.tiku.architect.model.wrapper.HtmlElementWrapper;
import com.android.tiku.architect.net.HttpUtils;
import com.android.tiku.architect.net.callback.BaseStringCallback;
import com.android.tiku.architect.net.request.GetJsRequest;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.JsStorage;
import com.android.tiku.architect.storage.bean.Js;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.StringUtils;
import com.yy.android.educommon.log.YLog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.HttpUrl;

public class ContentProxy implements IEnvironment, Serializable {

    public static final String TAG = "ContentProxy";
    public static final int TYPE_JS = 1;
    public static final int TYPE_HTML = 2;
    /**
     * TYPE_JS or TYPE_HTML, fixed by the constructor; it decides whether mJs or mHtml is the
     * source.
     */
    public int mType;
    public String mHtml;
    public String mJs;
    /**
     * Parsed elements; once this is non-empty, render reuses it instead of loading again, so a
     * later setView with a new view costs no request.
     */
    public List<HtmlElementWrapper> mHtmlList;


    /**
     * transient keeps the view out of serialization, and the weak reference lets the view be
     * collected; render skips the update when it has been.
     */
    public transient WeakReference<ImageTextView> view;

    public ContentProxy(String str) {
        boolean isJS = ExerciseDataConverter.isJsLink(str);
        if (isJS) {
            mType = TYPE_JS;
            // The link keeps its path and query but moves to the https scheme on host cdn.example.
            mJs = buildJSUrl(str);
            YLog.debug(this, mJs);
        } else {
            mType = TYPE_HTML;
            mHtml = str;
        }
    }

    private String buildJSUrl(String link) {

        // HttpUrl.parse returns null for a string it cannot read, and newBuilder then throws a
        // NullPointerException.
        HttpUrl httpUrl = HttpUrl.parse(link);

        HttpUrl tempUrl = httpUrl.newBuilder()
                .host("cdn.example")
                .scheme("https")
                .build();
        return tempUrl.toString();
    }

    public synchronized void setView(ImageTextView view) {
        Log.i(TAG, "setView: called " + this.hashCode() + " " + view);
        this.view = new WeakReference<>(view);
        render();
    }

    /**
     * view is dereferenced without a check, so this expects setView to have run first; setView
     * assigns view before calling it.
     */
    public void render() {
        if (mHtmlList != null && mHtmlList.size() > 0) {
            ImageTextView imageTextView = view.get();
            if (imageTextView != null) {
                imageTextView.setModel(mHtmlList);
            }
        } else {
            if (mType == TYPE_JS) {
                requestJs();
            } else if (mType == TYPE_HTML) {
                // Empty text, and the literal text null in any letter case, are skipped, so
                // nothing is parsed or shown.
                if (!isNullString(mHtml)) {
                    threadToParseHtml(mHtml);
                }
            }
        }
    }

    private boolean isNullString(String s) {
        return TextUtils.isEmpty(s) || s.toLowerCase().equals("null");
    }

    /**
     * 开子线程解析html
     */
    private void threadToParseHtml(String html) {
        HtmlParserCallback callback = new HtmlParserCallback() {
            @Override
            public void onParseCompleted(List<HtmlElementWrapper> list) {
                mHtmlList = list;
                // An empty or null result does not call render, which would otherwise start
                // another parse and loop.
                if (mHtmlList != null && mHtmlList.size() != 0) {
                    render();
                }
            }
        };
        HtmlParseExecutor.getInstance().parse(html, callback);
    }

    /**
     * 判断是否应该进行网络请求,如果本地有该缓存就不请求网络
     */
    private void requestJs() {
        // The cache is looked up by the rewritten link; an entry with empty data is treated like a
        // miss.
        Js js = JsStorage.getInstance().getByLink(mJs);
        //没有缓存
        if (js == null) {
            requestJsNet();
        } else {
            mHtml = js.getData();
            if (StringUtils.isEmpty(mHtml)) {
                requestJsNet();
            } else {
                parseHtml();
            }
        }
    }

    private void requestJsNet() {
        //发起请求
        BaseStringCallback callback = new BaseStringCallback() {
            @Override
            public void beforePostToUIThread(String s) {
                YLog.warn(TAG, "beforePostToUIThread: " + s);
                // Converts the raw response and saves it under mJs, so the next requestJs finds it
                // in the cache.
                String input = ExerciseDataConverter.convertJs(s);
                Js js = new Js();
                js.setLink(mJs);
                js.setData(input);
                JsStorage.getInstance().save(js);
            }

            @Override
            public void onStr(String s) {
                YLog.warn(TAG, "onStr: " + s);
                // The response is converted again here for display, separately from the cached
                // copy.
                mHtml = ExerciseDataConverter.convertJs(s);
                parseHtml();
            }
        };
        HttpUtils.execute(new GetJsRequest(mJs).setEnvironmentTag(getEnvironmentTag()), callback);
    }

    private void parseHtml() {
        // Parses on whichever thread calls this; an empty result only logs and skips render.
        mHtmlList = ExerciseDataConverter.parseHtmlElements(mHtml);
        if (mHtmlList == null || mHtmlList.size() == 0) {
            LogUtils.e(getEnvironmentTag(),  "mJs in contextProxy is " +  mJs + ",but mHtmlList is null or it is size is 0 ");
        } else {
            render();
        }
    }

    @Override
    public String getEnvironmentTag() {
        return ContentProxy.class.getSimpleName();
    }


    public interface HtmlParserCallback {
        void onParseCompleted(List<HtmlElementWrapper> htmlElementWrappers);
    }
}
