// Stand-in for the ijkplayer interface: the type that the players' completion callbacks name.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
}
