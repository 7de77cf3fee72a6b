/*
 * Plays course video items in a SimpleVideoView while keeping a cursor in a PlayQueue. playItemAt
 * picks a URL from an item and starts the view, seeking when asked. playNext and playIndexAt also
 * move the queue position and then notify the OnPlayQueueEvent listener with the item and its
 * index. The queue starts empty, so the index methods find nothing until setQueue is called.
 */
package zaltenex.com.offlinecourse;

import android.text.TextUtils;

import com.android.tiku.architect.common.ui.ijk.IPlayEventListener;
import com.android.tiku.architect.common.ui.ijk.widget.SimpleVideoView;

import java.util.ArrayList;

public class PlayController {
    private SimpleVideoView videoView;
    private IPlayEventListener playEventListener;
    private PlayQueue queue = new PlayQueue();
    private OnPlayQueueEvent queueListener;

    public PlayController(SimpleVideoView videoView) {
        this.videoView = videoView;
    }

    public void setPlayEventListener(IPlayEventListener listener) {
        playEventListener = listener;
        // The same listener also receives onUrlEmpty from playItemAt, so set it before playing.
        videoView.setPlayEventListener(playEventListener);
    }

    public boolean playNext() {
        PlayItem next = queue.getNext();
        if (next != null) {
            // The position advances even if the item has no usable URL, and the listener still
            // receives the new position.
            queue.moveNext();
            playItem(next);

            if (queueListener != null) {
                queueListener.onItemPlayed(next, queue.getPosition());
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean hasNext() {
        return queue.getNext() != null;
    }

    public void playPath(String path) {
        videoView.setVideoPath(path);
    }

    public void playPathAt(String path, long pos) {
        videoView.setVideoPath(path);

        videoView.seekTo(pos);
    }

    public void playItem(PlayItem item) {
        playItemAt(item, 0);
    }

    public void playItemAt(PlayItem item, long pos) {
        String path = null;
        if (TextUtils.isEmpty(path)) {
            // URLs are tried in the order hd, md, sd. If all three are empty,
            // onUrlEmpty fires and nothing plays.
            if (!TextUtils.isEmpty(item.hdUrl)) {
                path = item.hdUrl;

            } else if (!TextUtils.isEmpty(item.mdUrl)) {
                path = item.mdUrl;

            } else if (!TextUtils.isEmpty(item.sdUrl)) {
                path = item.sdUrl;

            } else {
                if (playEventListener != null) {
                    playEventListener.onUrlEmpty();
                }
                return;
            }
        }

        // Only a positive offset seeks; 0 or a negative value starts from the beginning.
        if (pos > 0) {
            playPathAt(path, pos);
        } else {
            playPath(path);
        }
    }

    public void setQueue(ArrayList<PlayItem> items) {
        this.queue.setItems(items);
    }

    public void playIndex(int index) {
        playIndexAt(index, 0);
    }

    public void playIndexAt(int index, long pos) {
        PlayItem item = queue.getItem(index);
        // An index outside 0..size-1 yields null, so nothing plays, the position is unchanged and
        // no event fires.
        if (item != null) {
            playItemAt(item, pos);

            // Position is set only after playback starts, so hasNext and playNext then work from
            // this index.
            queue.setPosition(index);

            if (queueListener != null) {
                queueListener.onItemPlayed(item, index);
            }
        }
    }

    /** 获取播放队列的位置 */
    public int getQueuePosition() {
        return queue.getPosition();
    }

    /** 获取播放队列的大小 */
    public int getQueueSize() {
        return queue.getSize();
    }

    public void setPlayQueueEvent(OnPlayQueueEvent listener) {
        queueListener = listener;
    }

    /** 重新载入当前位置的条目 */
    public void playCurrent() {
        // Starts from offset 0, not from where playback was.
        playIndex(getQueuePosition());
    }

    public interface OnPlayQueueEvent {
        void onItemPlayed(PlayItem item, int pos);
    }
}
