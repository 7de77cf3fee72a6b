package com.zaltenex.liveclass.view.landscape.whiteboardcontrol;

import java.util.List;

/**
 * Landscape whiteboard tools: drawing modes, colours, shapes, history and pages.
 */
public class WhiteboardControlContractL {
    public interface Presenter {
        void attachView(View view);

        void detachView();

        /**
         * 1 = drawing, 2 = erase, 3 = stand by, 4 = text.
         */
        void setMode(int mode);

        void setColor(int color);

        /**
         * 0 = brush, 1 = rectangle, 2 = ellipse.
         */
        void setDrawingType(int drawingType);

        void undo();

        void redo();

        void addBlankPage();

        /**
         * Local image files, each added as a new page once uploaded.
         */
        void addImagePages(List<String> localPaths);

        /**
         * The text typed for the whiteboard's input request key, in the request's mode.
         */
        void submitText(String key, String text, int mode);
    }

    public interface View {
        void setToolsVisible(boolean visible);

        /**
         * WhiteboardAuth permission bits; each tool shows only with its bit.
         */
        void applyPermissions(long permissions);

        void setUndoEnabled(boolean enabled);

        void setRedoEnabled(boolean enabled);

        void showToast(String text);

        /**
         * Asks the user for text for the whiteboard; the answer goes to submitText with the key.
         */
        void showInputDialog(String key, int mode, String text);

        void setLoadingVisible(boolean visible);
    }
}
