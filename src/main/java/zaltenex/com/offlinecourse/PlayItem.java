package zaltenex.com.offlinecourse;

/**
 * One video of a play list, with its url in three qualities: high, medium and low definition.
 * The player takes the best one that is set.
 */
public class PlayItem {
    public String hdUrl;
    public String mdUrl;
    public String sdUrl;
}
