package com.netskyx.tplayer.dto;

public class AudioDTO {
    public long id;
    public String displayName;
    public String title;
    public String artist;
    public String album;
    public String addDate;
    public String folder;
    public String uri;
    /** Path of the cached cover art. */
    public String image;
}
