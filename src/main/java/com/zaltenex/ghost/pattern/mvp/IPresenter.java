package com.zaltenex.ghost.pattern.mvp;

/**
 * Presenter side of an MVP pair.
 *
 * destroy() is the full teardown: unless a presenter overrides it, it runs onDestroy() and
 * release(), so a presenter that cleans up in either of those is torn down by destroy() too.
 */
public interface IPresenter<V> {

    void attachView(V view);

    void detachView();

    default void destroy() {
        onDestroy();
        release();
    }

    default void onDestroy() {
    }

    default void release() {
    }
}
