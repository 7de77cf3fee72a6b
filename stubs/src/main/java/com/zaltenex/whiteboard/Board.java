// Stand-in for the whiteboard SDK's server: one whiteboard per top channel id, kept in this
// process and shared by its users: the pages in order, the page shown and the items (drawings,
// text boxes) of each page.
package com.zaltenex.whiteboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class Board {

    private static final Map<Long, Board> BOARDS = new HashMap<>();

    final List<WhiteboardService> users = new CopyOnWriteArrayList<>();
    final List<String> pages = new ArrayList<>();
    final Map<String, List<Item>> items = new HashMap<>();
    String current;
    private int blankPages;

    private Board() {
        addPage(newBlankPage());
    }

    static synchronized Board of(long sid) {
        Board board = BOARDS.get(sid);
        if (board == null) {
            board = new Board();
            BOARDS.put(sid, board);
        }
        return board;
    }

    String newBlankPage() {
        blankPages++;
        return "page_" + blankPages;
    }

    /**
     * Adds the page after the others and shows it.
     */
    void addPage(String page) {
        if (!items.containsKey(page)) {
            pages.add(page);
            items.put(page, new ArrayList<Item>());
        }
        current = page;
    }

    /**
     * The topmost item of the page near (x, y), or null.
     */
    Item itemAt(String page, float x, float y, boolean textOnly) {
        List<Item> pageItems = items.get(page);
        for (int i = pageItems.size() - 1; i >= 0; i--) {
            Item item = pageItems.get(i);
            if ((!textOnly || item.text != null) && item.isNear(x, y)) {
                return item;
            }
        }
        return null;
    }

    Item itemWithKey(String page, String key) {
        for (Item item : items.get(page)) {
            if (key.equals(item.key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Puts after in place of before on the page; either may be null (an item added or removed).
     */
    void replace(String page, Item before, Item after) {
        List<Item> pageItems = items.get(page);
        int index = before == null ? -1 : pageItems.indexOf(before);
        if (index >= 0 && after != null) {
            pageItems.set(index, after);
        } else {
            if (index >= 0) {
                pageItems.remove(index);
            }
            if (after != null) {
                pageItems.add(after);
            }
        }
    }

    /**
     * A drawing (text null; drawing type 0 brush, 1 rectangle, 2 ellipse through its points) or a
     * text box at its first point.
     */
    static final class Item {
        static final float NEAR = 20f;

        final String key;
        final int drawingType;
        final int color;
        final List<float[]> points;
        final String text;

        Item(String key, int drawingType, int color, List<float[]> points, String text) {
            this.key = key;
            this.drawingType = drawingType;
            this.color = color;
            this.points = new ArrayList<>(points);
            this.text = text;
        }

        Item withText(String newText) {
            return new Item(key, drawingType, color, points, newText);
        }

        boolean isNear(float x, float y) {
            float left = Float.MAX_VALUE;
            float top = Float.MAX_VALUE;
            float right = -Float.MAX_VALUE;
            float bottom = -Float.MAX_VALUE;
            for (float[] point : points) {
                left = Math.min(left, point[0]);
                top = Math.min(top, point[1]);
                right = Math.max(right, point[0]);
                bottom = Math.max(bottom, point[1]);
            }
            return x >= left - NEAR && x <= right + NEAR && y >= top - NEAR && y <= bottom + NEAR;
        }
    }
}
