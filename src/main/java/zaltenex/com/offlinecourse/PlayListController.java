package zaltenex.com.offlinecourse;

import com.android.tiku.architect.common.ui.ijk.widget.SimpleVideoView;

import java.util.ArrayList;

/**
 * The play list of the course player: a PlayController under the names the course screens use.
 * The current index is the item played last.
 */
public class PlayListController extends PlayController {

    public PlayListController(SimpleVideoView videoView) {
        super(videoView);
    }

    /** Replaces the list; nothing plays until play is called. */
    public void setPlayItems(ArrayList<PlayItem> items) {
        setQueue(items);
    }

    /** Plays item index from position ms (0 or less: from the start). */
    public void play(int index, long position) {
        playIndexAt(index, position);
    }

    /** Plays the current item again from the start. */
    public void replay() {
        playCurrent();
    }

    public int getCurrentIndex() {
        return getQueuePosition();
    }

    public int getSize() {
        return getQueueSize();
    }
}
