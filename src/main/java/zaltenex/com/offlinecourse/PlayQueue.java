/*
 * Holds a copy of the play list and an integer cursor that PlayController reads and moves; lookups
 * outside the list return null instead of throwing.
 */
package zaltenex.com.offlinecourse;

import java.util.ArrayList;

/**
 * 播放队列
 */
public class PlayQueue {
    private ArrayList<PlayItem> items = new ArrayList<>();
    private int position = 0;

    public PlayQueue() {

    }

    public void setItems(ArrayList<PlayItem> items) {
        this.items.clear();
        // Copies the entries, so later changes to the caller's list do not reach the queue; the
        // position is kept as it was.
        this.items.addAll(items);
    }

    public void moveNext() {
        position ++;
    }

    public PlayItem getNext() {
        int nextIndex = position + 1;
        if (nextIndex >= 0 && nextIndex < items.size()) {
            return items.get(nextIndex);
        } else {
            return null;
        }
    }

    public PlayItem getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getSize() {
        return items.size();
    }
}
