package com.zaltenex.ghost.pattern.mvp;

/**
 * View side of an MVP pair. The hooks below are how a view takes its presenter and is torn down
 * by its owner; each view overrides the ones it uses, under the name its owner calls, so they do
 * nothing by default.
 */
public interface IView<P> {

    default void setPresenter(P presenter) {
    }

    default void onPresenterAttached() {
    }

    default void detachPresenter() {
    }

    default void detach() {
    }

    default void onDestroyView() {
    }

    default void release() {
    }

    default void onDestroy() {
    }

    default void destroy() {
    }
}
