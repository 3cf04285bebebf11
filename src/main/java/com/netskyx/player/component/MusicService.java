/*
 * Runs one MediaPlayer at a time over a playlist held in the service. onStartCommand dispatches
 * each start intent by its action. playAt replaces the player and prepares it asynchronously, and
 * the prepared callback starts playback and the once-a-second progress loop. When a song
 * completes, nextIndex picks what comes next from the repeat mode and shuffle flag. The static
 * setters persist those two through KeyValueUtil and push them to the running service with a Mode
 * intent.
 */
package com.netskyx.player.component;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson2.JSON;
import com.netskyx.common.util.KeyValueUtil;
import com.netskyx.player.dto.MusicPlayListItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays a list of songs. Commands arrive as start intents; the state goes out as "Music.Action"
 * broadcasts to this package, whose "type" is Music.Type.SongChange, StatusChange, Progress or
 * Close.
 */
public class MusicService extends Service {

    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_SINGLE = 1;
    public static final int REPEAT_ALL = 2;

    private final List<MusicPlayListItem> playList = new ArrayList<>();
    private int index;
    private MediaPlayer player;
    /**
     * True only between a player's prepared callback and its release. Start, pause, seek and
     * progress reads wait for it, since a MediaPlayer cannot do them before it is prepared.
     */
    private boolean prepared;
    private int repeatMode;
    private boolean shuffleEnabled;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            sendProgress();
            // The loop reschedules itself only while playing, so pausing ends it and Play restarts
            // it.
            if (isPlaying()) handler.postDelayed(this, 1000);
        }
    };

    public static void play(Activity activity, List<MusicPlayListItem> items, int index) {
        Intent intent = new Intent(activity, MusicService.class).setAction("PlayList");
        intent.putExtra("playList", JSON.toJSONString(items));
        intent.putExtra("index", index);
        activity.startService(intent);
    }

    /**
     * action is "Play", "Pause", "Next", "Previous" or "Info".
     */
    public static void sendAction(Context context, String action) {
        context.startService(new Intent(context, MusicService.class).setAction(action));
    }

    public static void seekTo(Context context, int seconds) {
        // Positions travel in whole seconds; the service turns them into milliseconds.
        context.startService(new Intent(context, MusicService.class).setAction("Seek").putExtra("position", seconds));
    }

    /**
     * 0 none, 1 single, 2 all.
     */
    public static void setRepeatMode(Context context, int repeatMode) {
        // The mode is saved before sendMode, which reads it back from storage, so the saved value
        // and the running value match.
        KeyValueUtil.put("MusicRepeatMode", repeatMode);
        sendMode(context);
    }

    public static void setShuffleEnabled(Context context, boolean enabled) {
        KeyValueUtil.put("MusicShuffle", enabled);
        sendMode(context);
    }

    private static void sendMode(Context context) {
        context.startService(new Intent(context, MusicService.class).setAction("Mode")
                .putExtra("repeatMode", getRepeatMode()).putExtra("shuffleEnabled", isShuffleEnabled()));
    }

    public static boolean isShuffleEnabled() {
        // put stores the boolean as "true" or "false", which parseBoolean reads back.
        return Boolean.parseBoolean(KeyValueUtil.getString("MusicShuffle", "false"));
    }

    public static int getRepeatMode() {
        return KeyValueUtil.getInt("MusicRepeatMode", REPEAT_NONE);
    }

    /**
     * The song after index: the same one on repeat single unless the user asked, a random other
     * one with shuffle, else the next one, wrapping on repeat all or when the user asked; -1 stops.
     */
    static int nextIndex(int index, int size, int repeatMode, boolean shuffle, boolean byUser, Random random) {
        if (repeatMode == REPEAT_SINGLE && !byUser) return index;
        if (shuffle && size > 1) {
            // Picking from size - 1 values and stepping over index never repeats the current song.
            // With size 5 and index 2, draws 0..3 map to 0, 1, 3, 4.
            int next = random.nextInt(size - 1);
            return next >= index ? next + 1 : next;
        }
        if (index + 1 < size) return index + 1;
        // Without shuffle, the last of three songs gives -1 on repeat none, but 0 on repeat all or
        // when the user pressed next. A single-song list also ends up here when shuffle is on.
        return repeatMode == REPEAT_ALL || byUser ? 0 : -1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        repeatMode = getRepeatMode();
        // A new service starts with the saved modes, because Mode intents only reach a service
        // that is already running.
        shuffleEnabled = isShuffleEnabled();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("PlayList".equals(action)) {
            playList.clear();
            playList.addAll(JSON.parseArray(intent.getStringExtra("playList"), MusicPlayListItem.class));
            playAt(intent.getIntExtra("index", 0));
        } else if (player == null) {
            return START_NOT_STICKY;
        } else if ("Play".equals(action)) {
            if (prepared) player.start();
            sendStatus();
            // Removing the pending callback first keeps two progress loops from running at once.
            handler.removeCallbacks(progressTask);
            progressTask.run();
        } else if ("Pause".equals(action)) {
            if (prepared) player.pause();
            sendStatus();
        } else if ("Next".equals(action)) {
            playAt(nextIndex(index, playList.size(), repeatMode, shuffleEnabled, true, random));
        } else if ("Previous".equals(action)) {
            // Previous ignores shuffle and wraps from the first song to the last.
            playAt(index > 0 ? index - 1 : playList.size() - 1);
        } else if ("Seek".equals(action)) {
            if (prepared) player.seekTo(intent.getIntExtra("position", 0) * 1000);
            sendProgress();
        } else if ("Mode".equals(action)) {
            repeatMode = intent.getIntExtra("repeatMode", REPEAT_NONE);
            shuffleEnabled = intent.getBooleanExtra("shuffleEnabled", false);
            sendStatus();
        } else if ("Info".equals(action)) {
            sendSongChange();
            sendStatus();
            sendProgress();
        }
        return START_NOT_STICKY;
    }

    private void playAt(int position) {
        // Releasing first stops the progress loop and clears prepared for the new player.
        releasePlayer();
        index = position;
        MusicPlayListItem item = playList.get(index);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            sendStatus();
            progressTask.run();
        });
        player.setOnCompletionListener(mp -> onSongEnd());
        // The player is created before this call because sendSongChange sends nothing while player
        // is null.
        sendSongChange();
        try {
            player.setDataSource(this, Uri.parse(item.musicUri));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be set leaves the player unprepared, so this status reports not
            // playing.
            sendStatus();
        }
    }

    private void onSongEnd() {
        int next = nextIndex(index, playList.size(), repeatMode, shuffleEnabled, false, random);
        if (next < 0) {
            sendStatus();
            return;
        }
        playAt(next);
    }

    private boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void broadcast(String type, Intent extras) {
        Intent intent = new Intent("Music.Action").setPackage(getPackageName());
        // type is put after the extras so it overrides any "type" key they carry. setPackage keeps
        // the broadcast inside this app.
        intent.putExtras(extras);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    private void sendSongChange() {
        if (player == null) return;
        broadcast("Music.Type.SongChange", new Intent().putExtra("data", JSON.toJSONString(playList.get(index))));
    }

    private void sendStatus() {
        broadcast("Music.Type.StatusChange", new Intent().putExtra("isPlaying", isPlaying())
                .putExtra("shuffleEnabled", shuffleEnabled).putExtra("repeatMode", repeatMode));
    }

    private void sendProgress() {
        if (!prepared) return;
        // Duration and position go out as whole seconds, so 185400 ms becomes 185.
        broadcast("Music.Type.Progress", new Intent().putExtra("duration", player.getDuration() / 1000)
                .putExtra("position", player.getCurrentPosition() / 1000));
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        broadcast("Music.Type.Close", new Intent());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; only start intents drive the service.
        return null;
    }
}
