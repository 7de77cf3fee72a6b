package com.android.tiku.architect.model.wrapper;

import java.io.Serializable;

/**
 * One element of parsed question html, in document order: a run of text or an image.
 * ContentProxy keeps a list of these and hands it to ImageTextView.
 */
public class HtmlElementWrapper implements Serializable {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    public int type;
    /**
     * The text (may keep inline html such as &lt;sub&gt;) for TYPE_TEXT, the image url for
     * TYPE_IMAGE.
     */
    public String content;
    /**
     * Image size from the tag's width and height attributes; 0 when absent.
     */
    public int width;
    public int height;

    public HtmlElementWrapper() {
    }

    public HtmlElementWrapper(int type, String content) {
        this.type = type;
        this.content = content;
    }

    @Override
    public String toString() {
        return "HtmlElementWrapper{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
