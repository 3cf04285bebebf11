/*
 * Names the player controls that VideoPlayerView can mark as disabled.
 */
package com.netskyx.player;

public enum ControlType {
    ABRepeat, FullScreen, PictureInPicture, PlayList, Cast
}
