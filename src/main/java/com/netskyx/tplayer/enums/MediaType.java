/*
 * Names two kinds of media an item can be: Video and Audio.
 */
package com.netskyx.tplayer.enums;

public enum MediaType {
    Video, Audio
}
