// Stand-in for the whiteboard SDK's service; it draws nothing but keeps the board. login joins the
// whiteboard of channel sid: the user gets all tool permissions (onPermissionChanged(191)), then
// the page shown (onGoFrame). On the GloveSubView given to setWhiteboardView a gesture draws (mode
// 1, with the colour and drawing type set), erases the item it touches (mode 2) or, in text mode
// (4), asks for a text box's text (onTextInputRequest, answered by submitText). The user's own
// changes on the page can be undone and redone (onUndoRedoChanged). New pages (blank or an
// uploaded image) and a page gone to from the list of pages (getPages, goPage) are shown to every
// user of the whiteboard. Callbacks come on the main looper.
package com.zaltenex.whiteboard;

import android.os.Handler;
import android.os.Looper;

import com.zaltenex.glove.GloveSubView;
import com.zaltenex.glove.GloveView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public class WhiteboardService {

    static final long COLOR = 1L;
    static final long DRAWING = 2L;
    static final long TEXT = 4L;
    static final long ERASE = 8L;
    static final long HISTORY = 16L;
    static final long PAGES = 32L;
    static final long THUMBNAILS = 128L;
    static final long ALL_TOOLS = COLOR | DRAWING | TEXT | ERASE | HISTORY | PAGES | THUMBNAILS;

    static final int MODE_DRAW = 1;
    static final int MODE_ERASE = 2;
    static final int MODE_TEXT = 4;

    /** One change of a page: before replaced by after (either null for an add or a removal). */
    private static final class Change {
        final String page;
        final Board.Item before;
        final Board.Item after;

        Change(String page, Board.Item before, Board.Item after) {
            this.page = page;
            this.before = before;
            this.after = after;
        }
    }

    private final CopyOnWriteArraySet<WhiteboardListener> listeners = new CopyOnWriteArraySet<>();
    private final Deque<Change> undos = new ArrayDeque<>();
    private final Deque<Change> redos = new ArrayDeque<>();
    /** Where the text boxes asked for but not yet submitted go. */
    private final Map<String, float[]> pendingTexts = new HashMap<>();

    private Board board;
    private int uid;
    private long permissions;
    private int mode = 3;
    private int color = 0xFF000000;
    private int drawingType;
    private int textBoxes;
    private GloveView gloveView;
    private GloveSubView gloveSubView;

    public void login(long sid, long ssid, int uid) {
        logout();
        this.uid = uid;
        board = Board.of(sid);
        for (WhiteboardService other : board.users) {
            if (other.uid == uid) {
                board.users.remove(other);
            }
        }
        board.users.add(this);
        permissions = ALL_TOOLS;
        final String frame = board.current;
        new Handler(Looper.getMainLooper()).post(() -> WhiteboardAuth.setPermissions(ALL_TOOLS));
        notifyListeners(listener -> listener.onPermissionChanged(ALL_TOOLS));
        notifyListeners(listener -> listener.onGoFrame(frame));
    }

    public void logout() {
        if (board != null) {
            board.users.remove(this);
            board = null;
            permissions = 0;
        }
    }

    public void addListener(WhiteboardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WhiteboardListener listener) {
        listeners.remove(listener);
    }

    /**
     * The views the whiteboard is shown in; the sub-view's gestures become the user's drawing.
     */
    public void setWhiteboardView(GloveView gloveView, GloveSubView gloveSubView) {
        if (this.gloveSubView != null) {
            this.gloveSubView.setOnGestureListener(null);
        }
        this.gloveView = gloveView;
        this.gloveSubView = gloveSubView;
        if (gloveSubView != null) {
            gloveSubView.setOnGestureListener(this::onGesture);
        }
    }

    /**
     * The kind of a page: 2 a video, 1 an audio, 0 a whiteboard page (blank or an image).
     */
    public int getFrameType(String frame) {
        if (frame == null) {
            return 0;
        }
        String name = frame.toLowerCase();
        if (name.endsWith(".mp4") || name.endsWith(".flv")) {
            return 2;
        }
        if (name.endsWith(".mp3") || name.endsWith(".aac")) {
            return 1;
        }
        return 0;
    }

    /**
     * 1 drawing, 2 erase, 3 stand by, 4 text.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        if (allowed(COLOR)) {
            this.color = color;
        }
    }

    /**
     * 0 brush, 1 rectangle, 2 ellipse.
     */
    public void setDrawingType(int drawingType) {
        this.drawingType = drawingType;
    }

    public void undo() {
        if (allowed(HISTORY) && !undos.isEmpty()) {
            Change change = undos.pop();
            board.replace(change.page, change.after, change.before);
            redos.push(change);
            historyChanged();
        }
    }

    public void redo() {
        if (allowed(HISTORY) && !redos.isEmpty()) {
            Change change = redos.pop();
            board.replace(change.page, change.before, change.after);
            undos.push(change);
            historyChanged();
        }
    }

    public void addBlankPage() {
        if (allowed(PAGES)) {
            showPage(board.newBlankPage());
        }
    }

    /**
     * Adds the uploaded image as a page.
     */
    public void addImagePage(String url) {
        if (allowed(PAGES) && url != null && !url.isEmpty()) {
            showPage(url);
        }
    }

    /**
     * The board's pages in order.
     */
    public List<String> getPages() {
        return board != null ? new ArrayList<>(board.pages) : new ArrayList<String>();
    }

    /**
     * Shows one of the board's pages.
     */
    public void goPage(String page) {
        if (allowed(THUMBNAILS) && board.pages.contains(page)) {
            showPage(page);
        }
    }

    /**
     * The text of box key: mode 0 makes the box asked for, mode 1 changes the box (empty text
     * removes it).
     */
    public void submitText(String key, String text, int mode) {
        if (!allowed(TEXT)) {
            return;
        }
        if (mode == 0) {
            float[] at = pendingTexts.remove(key);
            if (at != null && text != null && !text.isEmpty()) {
                change(null, new Board.Item(key, 0, color, Collections.singletonList(at), text));
            }
        } else {
            Board.Item box = board.itemWithKey(board.current, key);
            if (box != null) {
                change(box, text == null || text.isEmpty() ? null : box.withText(text));
            }
        }
    }

    private void onGesture(List<float[]> points) {
        if (board == null || points.isEmpty()) {
            return;
        }
        float[] first = points.get(0);
        if (mode == MODE_DRAW && allowed(DRAWING)) {
            change(null, new Board.Item(null, drawingType, color, points, null));
        } else if (mode == MODE_ERASE && allowed(ERASE)) {
            for (float[] point : points) {
                Board.Item item = board.itemAt(board.current, point[0], point[1], false);
                if (item != null) {
                    change(item, null);
                    break;
                }
            }
        } else if (mode == MODE_TEXT && allowed(TEXT)) {
            final Board.Item box = board.itemAt(board.current, first[0], first[1], true);
            if (box != null) {
                notifyListeners(listener -> listener.onTextInputRequest(box.key, 1, box.text));
            } else {
                textBoxes++;
                final String key = "text_" + uid + "_" + textBoxes;
                pendingTexts.put(key, first);
                notifyListeners(listener -> listener.onTextInputRequest(key, 0, ""));
            }
        }
    }

    private boolean allowed(long tool) {
        return board != null && WhiteboardAuth.check(permissions, tool);
    }

    private void change(Board.Item before, Board.Item after) {
        board.replace(board.current, before, after);
        undos.push(new Change(board.current, before, after));
        redos.clear();
        historyChanged();
    }

    private void showPage(String page) {
        board.addPage(page);
        for (WhiteboardService user : board.users) {
            user.pageShown(page);
        }
    }

    /**
     * Changes are undone on their page only, so a new page starts a new history.
     */
    private void pageShown(final String page) {
        boolean hadHistory = !undos.isEmpty() || !redos.isEmpty();
        undos.clear();
        redos.clear();
        pendingTexts.clear();
        notifyListeners(listener -> listener.onGoFrame(page));
        if (hadHistory) {
            historyChanged();
        }
    }

    private void historyChanged() {
        final boolean undoEnabled = !undos.isEmpty();
        final boolean redoEnabled = !redos.isEmpty();
        notifyListeners(listener -> listener.onUndoRedoChanged(undoEnabled, redoEnabled));
    }

    private void notifyListeners(final Consumer<WhiteboardListener> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (WhiteboardListener listener : listeners) {
                call.accept(listener);
            }
        });
    }
}
