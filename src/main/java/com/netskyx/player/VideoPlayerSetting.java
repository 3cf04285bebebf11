package com.netskyx.player;

public class VideoPlayerSetting {
    /** In sp. */
    public int subtitleFontSize = 20;
    /** The subtitle background as "#AARRGGBB". */
    public String subtitleBackgroundTransparency = "#bb000000";
    /** Playback goes on when the player leaves the screen. */
    public boolean backgroundPlay;

    public static VideoPlayerSetting getDefault() {
        return new VideoPlayerSetting();
    }
}
