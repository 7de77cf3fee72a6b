package com.zaltenex.liveclass.view.app;

/**
 * Bounds of an app window: width, height, top and left offset in pixels. The empty layout is all
 * zero.
 */
public class AppLayout {
    private int width;
    private int height;
    private int top;
    private int left;

    public AppLayout() {
    }

    public AppLayout(int width, int height, int top, int left) {
        set(width, height, top, left);
    }

    public void set(int width, int height, int top, int left) {
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
    }

    public void set(AppLayout layout) {
        set(layout.width, layout.height, layout.top, layout.left);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }
}
