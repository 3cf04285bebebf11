package com.netskyx.tplayer.dto;

public class AlbumDTO {
    public String name;
    /** Uri of the album's first video. */
    public String cover;
    public int videoCount;
}
