/*
 * Holds one video's title and the uri that VideoPlayerView plays.
 */
package com.netskyx.player.dto;

public class VideoPlayListItem {
    public String title;
    public String videoUri;
}
