/*
 * Holds one song's display fields and the uri that MusicService plays.
 */
package com.netskyx.player.dto;

public class MusicPlayListItem {
    public String imageUri;
    public String displayName;
    public String title;
    public String artist;
    public String musicUri;
}
