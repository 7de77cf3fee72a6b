/*
 * Holds the toolbar view between attachView and detachView; it subscribes to nothing and destroy
 * does nothing.
 */
package com.zaltenex.liveclass.view.portrait.toolbar;

public class ToolbarPresenter implements ToolbarContract.Presenter {
    private ToolbarContract.View view;

    @Override
    public void attachView(ToolbarContract.View view) {
        this.view = view;

    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void destroy() {

    }
}
