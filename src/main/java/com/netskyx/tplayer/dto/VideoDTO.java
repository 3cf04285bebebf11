package com.netskyx.tplayer.dto;

public class VideoDTO {
    public long id;
    public String name;
    public String duration;
    public String size;
    public String addDate;
    public int width;
    public int height;
    public String mimeType;
    /** The bucket name, "0" when there is none. */
    public String album;
    /** The bucket name as stored, possibly null. */
    public String albumValue;
    public String resolution;
    public String uri;
}
