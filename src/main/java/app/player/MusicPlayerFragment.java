/*
 * Shows the now-playing screen for the music service: track info, play, shuffle and repeat
 * buttons, a seek bar and synced lyrics. Its starting state arrives as intent extras from launch.
 * Later changes arrive as "Music.Action" broadcasts, handled by the receiver that onCreate
 * registers and onDestroy unregisters. Button handlers only send requests to MusicService;
 * isPlaying, shuffleEnabled, repeatMode and the icons drawn from them change when a status
 * broadcast comes back. Positions and durations are kept in whole seconds and multiplied by 1000
 * wherever milliseconds are needed.
 */
package app.player;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import app.core.BaseActivity;
import app.library.FavoriteManager;
import app.library.LyricsDirectory;
import app.util.DialogHelper;
import app.util.FileUtil;
import app.util.FormatUtil;
import app.util.IntentUtil;
import binding.LayoutHolder;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.netskyx.lrcview.LrcView;
import com.netskyx.player.R;
import com.netskyx.player.component.MusicService;
import com.netskyx.player.dto.MusicPlayListItem;
import com.netskyx.tplayer.enums.MediaType;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class MusicPlayerFragment extends BaseActivity {
    /**
     * Set while the user drags the seek bar. Progress broadcasts are ignored meanwhile, so the
     * thumb is not moved under the finger.
     */
    private boolean userSeeking;
    private BroadcastReceiver receiver;
    private LayoutHolder infoHolder;
    private ImageView favoriteButton;
    private ImageView playButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private TextView currentPositionText;
    private TextView totalDurationText;
    private SeekBar progressBar;
    private LrcView lyricsView;
    /**
     * The track shown now, set from the launch extra and replaced on each song-change broadcast.
     * Sharing, favorites and lyric lookup all key off its musicUri or displayName.
     */
    private MusicPlayListItem currentItem;

    private boolean isPlaying;
    private int duration;
    /**
     * Kept in seconds, as are duration and the seek bar's range; for example, position 75 is
     * passed to the lyrics view as 75000 ms.
     */
    private int position;
    private boolean shuffleEnabled;
    private int repeatMode;

    private void shareMusic() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/x-mpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(currentItem.musicUri));
        // Offers the track's content URI to any app that accepts an audio send.
        getActivity().startActivity(Intent.createChooser(intent, "Share Music"));
    }

    private void deleteLyric() {
        DocumentFile dir = LyricsDirectory.getLyricsDir(getActivity());
        if (dir == null) return;
        if (!dir.canWrite()) {
            Toast.makeText(getActivity(), "no write permission", Toast.LENGTH_SHORT).show();
            return;
        }
        // Lyrics are matched by the track's display name plus ".lrc", the same name loadLyrics
        // looks for.
        DocumentFile file = dir.findFile(currentItem.displayName + ".lrc");
        if (file == null || !file.exists()) {
            Toast.makeText(getActivity(), "lyric not found", Toast.LENGTH_SHORT).show();
            return;
        }
        file.delete();
        // Reloading clears the view, because loadLyrics starts from empty and now finds no file.
        loadLyrics();
    }

    private void openSettings() {
        SettingsFragment.launch(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            // Nulling the field keeps the null check above from unregistering the same receiver
            // again.
            receiver = null;
        }
    }

    private void updateControlIcons() {
        playButton.setImageResource(isPlaying ? R.drawable.video_player_notify_pause : R.drawable.video_player_notify_play);
        shuffleButton.setImageResource(shuffleEnabled ? R.drawable.video_player_shuffle_on : R.drawable.video_player_shuffle_off);
        // A repeat mode that matches none of the three constants leaves the previous icon in
        // place.
        switch (repeatMode) {
            case MusicService.REPEAT_NONE:
                repeatButton.setImageResource(R.drawable.video_player_cyclemode_none);
                break;
            case MusicService.REPEAT_SINGLE:
                repeatButton.setImageResource(R.drawable.video_player_cyclemode_single);
                break;
            case MusicService.REPEAT_ALL:
                repeatButton.setImageResource(R.drawable.video_player_cyclemode_cycle);
                break;
            default:
                break;
        }
    }

    private void updateFavoriteIcon() {
        FavoriteManager manager = new FavoriteManager(MediaType.Audio);
        favoriteButton.setImageResource(manager.contains(currentItem.musicUri) ? R.drawable.icon_favorite_white_filling : R.drawable.icon_favorite_white);
    }

    private void loadLyrics() {
        // Cleared first so the previous track's lyrics never stay on screen when no file matches,
        // the directory is missing or reading fails.
        lyricsView.setLyrics("");
        DocumentFile dir = LyricsDirectory.getLyricsDir(getActivity());
        if (dir == null) return;
        DocumentFile lrcFile = null;
        for (DocumentFile item : dir.listFiles()) {
            if (item.getName().equals(currentItem.displayName + ".lrc")) {
                lrcFile = item;
                break;
            }
        }
        if (lrcFile != null) {
            try {
                // Carriage returns are removed so Windows-style line endings leave plain
                // newline-separated lines for the lyrics view.
                String lrc = FileUtil.readText(getActivity(), lrcFile.getUri()).replace("\r", "");
                lyricsView.setLyrics(lrc);
                // Jumps the view to the current playback point, since lyrics may load mid-track;
                // 75 s becomes 75000 ms.
                lyricsView.updateTime((long) position * 1000);
            } catch (Exception e) {
                // A read failure is only logged, which leaves the lyrics view empty.
                e.printStackTrace();
            }
        }
    }

    public void back(View view) {
        // Finishes with the reverse of the shared-element transition set up in launch.
        getActivity().supportFinishAfterTransition();
    }

    public void favorite(View view) {
        FavoriteManager manager = new FavoriteManager(MediaType.Audio);
        // Toggles membership by musicUri and swaps the icon directly, since the receiver handles
        // no favorite event.
        if (manager.contains(currentItem.musicUri)) {
            manager.removeItem(currentItem.musicUri);
            favoriteButton.setImageResource(R.drawable.icon_favorite_white);
        } else {
            manager.addAudio(currentItem.musicUri);
            favoriteButton.setImageResource(R.drawable.icon_favorite_white_filling);
        }
        // Lets other EventBus subscribers reload their favorite lists.
        EventBus.getDefault().post("RefreshFavoriteMusic");
    }

    public void more(View view) {
        DialogHelper.PopupMenuBuilder builder = DialogHelper.popupMenu(getActivity(), view);
        builder.addItem("Share", () -> shareMusic());
        builder.addItem("Delete Lyric", () -> deleteLyric());
        builder.addItem("Setting", () -> openSettings());
        builder.show();
    }

    public void next(View view) {
        MusicService.sendAction(getActivity(), "Next");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music);
        getActivity().getWindow().setStatusBarColor(getActivity().getColor(R.color.music_bg));
        IntentUtil.setLightStatusBar(getActivity(), false);

        // Initial state comes from launch, with 0 and false used when an extra is absent. Shuffle
        // and repeat are read from the service instead.
        isPlaying = getIntent().getBooleanExtra("isPlaying", false);
        duration = getIntent().getIntExtra("duration", 0);
        position = getIntent().getIntExtra("position", 0);
        shuffleEnabled = MusicService.isShuffleEnabled();
        repeatMode = MusicService.getRepeatMode();

        infoHolder = new LayoutHolder(getView(R.id.info));
        favoriteButton = getView(R.id.favorite, ImageView.class);
        playButton = getView(R.id.play, ImageView.class);
        shuffleButton = getView(R.id.shuffleButton, ImageView.class);
        repeatButton = getView(R.id.repeatButton, ImageView.class);
        currentPositionText = getView(R.id.currPosition, TextView.class);
        totalDurationText = getView(R.id.allPosition, TextView.class);
        progressBar = getView(R.id.currProgress, SeekBar.class);
        lyricsView = getView(R.id.lrcView, LrcView.class);

        IntentFilter filter = new IntentFilter();
        filter.addAction("Music.Action");
        // Handles four "type" values of the "Music.Action" broadcast; any other type is ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra("type");
                if ("Music.Type.SongChange".equals(type)) {
                    JSONObject json = JSON.parseObject(intent.getStringExtra("data"));
                    // A song change refreshes the info views and replaces currentItem, then
                    // re-checks the favorite state and reloads lyrics for the new name.
                    infoHolder.setData(json);
                    currentItem = json.toJavaObject(MusicPlayListItem.class);
                    updateFavoriteIcon();
                    loadLyrics();
                } else if ("Music.Type.StatusChange".equals(type)) {
                    isPlaying = intent.getBooleanExtra("isPlaying", false);
                    shuffleEnabled = intent.getBooleanExtra("shuffleEnabled", false);
                    repeatMode = intent.getIntExtra("repeatMode", 0);
                    updateControlIcons();
                } else if ("Music.Type.Progress".equals(type)) {
                    if (userSeeking) return;
                    int dur = intent.getIntExtra("duration", 0);
                    // The bar's max and the total-time text are changed only when the duration
                    // changes, for example when a new track moves it from 180 to 240 seconds.
                    if (dur != duration) {
                        duration = dur;
                        progressBar.setMax(duration);
                        totalDurationText.setText(FormatUtil.formatDuration((long) duration * 1000));
                    }
                    position = intent.getIntExtra("position", 0);
                    lyricsView.updateTime((long) position * 1000);
                    // Setting progress also fires onProgressChanged, which updates the
                    // current-position text.
                    progressBar.setProgress(position);
                } else if ("Music.Type.Close".equals(type)) {
                    finish();
                }
            }
        };
        // Not exported, so only broadcasts from this app reach it.
        getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for both user drags and broadcast updates, so the position text follows the
                // thumb while dragging even though broadcasts are ignored then.
                currentPositionText.setText(FormatUtil.formatDuration((long) progress * 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                // A single seek is sent on release, in seconds, to match the bar's range.
                MusicService.seekTo(getActivity(), seekBar.getProgress());
            }
        });

        // Data set from the launch extra; a song-change broadcast arriving later overwrites it.
        JSONObject json = JSON.parseObject(getIntent().getStringExtra("playListItem"));
        infoHolder.setData(json);
        currentItem = json.toJavaObject(MusicPlayListItem.class);
        updateControlIcons();
        progressBar.setMax(duration);
        progressBar.setProgress(position);
        totalDurationText.setText(FormatUtil.formatDuration((long) duration * 1000));
        updateFavoriteIcon();

        // Dragging the lyrics seeks the service, with the view's millisecond time cut to whole
        // seconds; for example, 75999 ms seeks to 75.
        lyricsView.setDragSeekEnabled(true, new LrcView.OnSeekListener() {
            @Override
            public boolean onSeek(LrcView view, long time) {
                MusicService.seekTo(getActivity(), (int) (time / 1000));
                return true;
            }
        });
        lyricsView.setOnTapListener(new LrcView.OnTapListener() {
            private void confirmSetLyrics(DocumentFile dir) {
                LyricsDialog.show(getActivity(), currentItem.displayName, () -> loadLyrics());
            }

            @Override
            public void onTap(LrcView view, float x, float y) {
                // Taps matter only when no lyrics are shown, and they lead to adding lyrics for
                // the current track.
                if (view.hasLyrics()) return;
                DocumentFile dir = LyricsDirectory.getLyricsDir(getActivity());
                // Without a writable lyrics folder, the user is first asked to pick one. After
                // picking, the lyrics dialog opens, and its callback reloads the lyrics.
                if (dir == null || !dir.canWrite()) {
                    DialogHelper.showConfirm(getActivity(), "Please authorize the folder to save lyrics.", granted -> {
                        if (granted) {
                            LyricsDirectory.pickLyricsDir(getActivity(), picked -> confirmSetLyrics(picked));
                        }
                    });
                    return;
                }
                LyricsDialog.show(getActivity(), currentItem.displayName, () -> loadLyrics());
            }
        });

        // The first lyrics load uses the position from the launch extras.
        loadLyrics();
    }

    public void play(View view) {
        // Chooses the request from the last reported state; the icon changes only when the
        // resulting status broadcast arrives.
        MusicService.sendAction(getActivity(), isPlaying ? "Pause" : "Play");
    }

    public void previous(View view) {
        MusicService.sendAction(getActivity(), "Previous");
    }

    public void quality(View view) {
        Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        getActivity().startActivity(intent);
    }

    // Cycles the repeat mode: none -> all -> single -> none
    public void repeat(View view) {
        // Only the service is told; repeatMode and the icon update from the status broadcast.
        switch (repeatMode) {
            case MusicService.REPEAT_NONE:
                MusicService.setRepeatMode(getActivity(), MusicService.REPEAT_ALL);
                break;
            case MusicService.REPEAT_SINGLE:
                MusicService.setRepeatMode(getActivity(), MusicService.REPEAT_NONE);
                break;
            case MusicService.REPEAT_ALL:
                MusicService.setRepeatMode(getActivity(), MusicService.REPEAT_SINGLE);
                break;
        }
    }

    public void shuffle(View view) {
        // Asks for the inverse of the last reported shuffle state.
        MusicService.setShuffleEnabled(getActivity(), !shuffleEnabled);
    }

    /**
     * Opens the player with a shared-element transition from holder's image and control views. The
     * transition names must match those on the target layout's views. The extras written here are
     * the ones onCreate reads.
     */
    public static void launch(Activity activity, LayoutHolder holder, MusicPlayListItem item, boolean isPlaying, int duration, int position) {
        List<Pair<View, String>> sharedElements = new LinkedList<>();
        sharedElements.add(Pair.create(holder.getView(R.id.image), "PlayerImage"));
        sharedElements.add(Pair.create(holder.getView(R.id.play), "PlayerControlPlay"));
        sharedElements.add(Pair.create(holder.getView(R.id.previous), "PlayerControlPrevious"));
        sharedElements.add(Pair.create(holder.getView(R.id.next), "PlayerControlNext"));
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, sharedElements.toArray(new Pair[sharedElements.size()]));
        Intent intent = createIntent(activity, MusicPlayerFragment.class);
        intent.putExtra("playListItem", JSON.toJSONString(item));
        intent.putExtra("isPlaying", isPlaying);
        intent.putExtra("duration", duration);
        intent.putExtra("position", position);
        activity.startActivity(intent, options.toBundle());
    }
}
