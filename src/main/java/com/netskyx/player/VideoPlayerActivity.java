/*
 * Starts a full-screen activity that keeps the screen on and receives the playlist, start index
 * and setting as JSON extras. It plays them in a VideoPlayerView built in code and finishes when
 * that view's close is used.
 */
package com.netskyx.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.alibaba.fastjson2.JSON;
import com.netskyx.player.dto.VideoPlayListItem;

import java.util.List;

import app.base.ActivityBase;

/**
 * Plays a playlist full screen. Without background play, leaving the screen pauses it.
 */
public class VideoPlayerActivity extends ActivityBase {

    private VideoPlayerView playerView;

    private VideoPlayerSetting setting;

    public static void launch(Activity activity, List<VideoPlayListItem> items, int index, VideoPlayerSetting setting) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        // Playlist and setting travel through the intent as JSON strings and are parsed back into
        // the same classes in onCreate.
        intent.putExtra("playList", JSON.toJSONString(items));
        intent.putExtra("index", index);
        intent.putExtra("setting", JSON.toJSONString(setting));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setting = JSON.parseObject(getIntent().getStringExtra("setting"), VideoPlayerSetting.class);
        List<VideoPlayListItem> items = JSON.parseArray(getIntent().getStringExtra("playList"), VideoPlayListItem.class);
        playerView = new VideoPlayerView(this, null);
        playerView.setOnCloseListener(this::finish);
        setContentView(playerView);
        playerView.play(items, getIntent().getIntExtra("index", 0), 0, setting);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // setting is parsed in onCreate, which always runs before onPause.
        if (!setting.backgroundPlay) playerView.getPlayer().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback when the activity goes away, whether or not background play kept it
        // running.
        playerView.release();
    }
}
