// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), written for this project,
// with only the members the app calls.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    /** Log level: no output. */
    public static final int IJK_LOG_SILENT = 8;

    private IjkMediaPlayer() {
    }
}
