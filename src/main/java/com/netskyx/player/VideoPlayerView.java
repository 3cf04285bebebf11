/*
 * Inflates its layout into itself, then plays one item of a playlist at a time in a VideoView. It
 * keeps the play button text and the previous/next controls in step with playback. play applies
 * the setting's subtitle style and stores the list. playAt is the single place that switches
 * items, so each switch restarts playback and rechecks the controls. A disabled-control set
 * decides whether the playlist controls show.
 */
package com.netskyx.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.netskyx.player.dto.VideoPlayListItem;

import java.util.EnumSet;
import java.util.List;

import binding.LayoutHolder;

/**
 * A VideoView with a subtitle line styled by the setting, play/pause, previous/next within the
 * playlist and close.
 */
public class VideoPlayerView extends FrameLayout {

    private final VideoView videoView;
    private final TextView subtitleView;
    private final Button playButton;
    private final View playListControls;
    private final EnumSet<ControlType> disabledControls = EnumSet.noneOf(ControlType.class);
    private List<VideoPlayListItem> playList;
    private int index;
    private Runnable onCloseListener;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutHolder holder = new LayoutHolder(inflate(context, R.layout.video_player_view, this));
        holder.bind(this);
        videoView = holder.findView(R.id.videoView, VideoView.class);
        subtitleView = holder.findView(R.id.subtitleText, TextView.class);
        playButton = holder.findView(R.id.videoPlay, Button.class);
        playListControls = holder.getView(R.id.playListControls);
        videoView.setOnCompletionListener(mp -> {
            // When an item ends, the next one starts from 0. After the last item playback stays
            // stopped and the button offers Play again.
            if (index + 1 < playList.size()) playAt(index + 1, 0);
            else playButton.setText("Play");
        });
    }

    public void play(List<VideoPlayListItem> items, int index, long position, VideoPlayerSetting setting) {
        subtitleView.setTextSize(setting.subtitleFontSize);
        // A string that parseColor cannot read throws IllegalArgumentException here, before
        // anything plays.
        subtitleView.setBackgroundColor(Color.parseColor(setting.subtitleBackgroundTransparency));
        playList = items;
        playAt(index, position);
    }

    private void playAt(int position, long millis) {
        index = position;
        videoView.setVideoURI(Uri.parse(playList.get(index).videoUri));
        // A start position of 0 skips the seek. millis is cast to int because seekTo takes
        // milliseconds as an int.
        if (millis > 0) videoView.seekTo((int) millis);
        videoView.start();
        playButton.setText("Pause");
        updatePlayListControls();
    }

    private void updatePlayListControls() {
        // Of the ControlType values only PlayList affects this view. The controls show only when
        // it is enabled and the list has more than one item.
        boolean shown = !disabledControls.contains(ControlType.PlayList) && playList != null && playList.size() > 1;
        playListControls.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setControlEnabled(ControlType type, boolean enabled) {
        if (enabled) disabledControls.remove(type);
        else disabledControls.add(type);
        updatePlayListControls();
    }

    public void setOnCloseListener(Runnable listener) {
        onCloseListener = listener;
    }

    public VideoView getPlayer() {
        return videoView;
    }

    public void release() {
        videoView.stopPlayback();
    }

    public void playPause(View view) {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setText("Play");
        } else {
            videoView.start();
            playButton.setText("Pause");
        }
    }

    public void previous(View view) {
        // Previous at the first item and next at the last do nothing; the list does not wrap.
        if (index > 0) playAt(index - 1, 0);
    }

    public void next(View view) {
        if (index + 1 < playList.size()) playAt(index + 1, 0);
    }

    public void close(View view) {
        if (onCloseListener != null) onCloseListener.run();
    }
}
