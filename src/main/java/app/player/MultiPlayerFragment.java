/*
 * Hosts up to three video players stacked in one vertical container. addVideo loads the video
 * library and shows it in a narrow dialog. A click in that dialog is handled by PlaylistItemClick,
 * which builds a player, adds it to the container and adds it to the players list through the
 * static accessors. The activity pauses every listed player in onPause and releases them in
 * onDestroy, so a player gets these lifecycle calls only once it is in the list.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.core.BaseActivity;
import app.library.VideoLoader;
import app.util.DialogHelper;
import app.util.DimensUtil;

import com.alibaba.fastjson2.JSON;
import com.netskyx.juicer.view.JListView;
import com.netskyx.player.R;
import com.netskyx.player.VideoPlayerView;
import com.netskyx.tplayer.dto.VideoDTO;

import java.util.LinkedList;
import java.util.List;

public final class MultiPlayerFragment extends BaseActivity {
    private LinearLayout playerContainer;
    /**
     * Shared with PlaylistItemClick, which adds and removes entries. Its size enforces the
     * three-player limit in addVideo.
     */
    private List<VideoPlayerView> players = new LinkedList<>();

    static LinearLayout getPlayerContainer(MultiPlayerFragment fragment) {
        return fragment.playerContainer;
    }

    static List<VideoPlayerView> getPlayers(MultiPlayerFragment fragment) {
        return fragment.players;
    }

    public static void launch(Context context) {
        context.startActivity(createIntent(context, MultiPlayerFragment.class));
    }

    public void addVideo(View view) {
        // With three players already listed, a further click only shows a toast, and no library
        // query runs.
        if (players.size() >= 3) {
            Toast.makeText(getActivity(), "play up to 3 videos", Toast.LENGTH_SHORT).show();
            return;
        }
        VideoLoader.loadVideos(getActivity(), new VideoLoader.VideoQuery(), videos -> showPlaylistDialog(videos));
    }

    private void showPlaylistDialog(List<VideoDTO> videos) {
        Dialog dialog = DialogHelper.createDialog(getActivity(), R.layout.multi_player_list);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(DimensUtil.dpToPx(getActivity(), 150), ViewGroup.LayoutParams.MATCH_PARENT);

        JListView playList = dialog.getWindow().getDecorView().getRootView().findViewById(R.id.playList);
        for (VideoDTO video : videos) {
            // Each DTO is round-tripped through JSON so the list holds a JSONObject, whose "uri"
            // key PlaylistItemClick reads later. The adapter is notified once, after the loop.
            playList.addItem(JSON.parseObject(JSON.toJSONString(video)), R.layout.multi_player_list_item, false);
        }
        playList.getAdapter().notifyDataSetChanged();
        playList.setOnListClickListener(new PlaylistItemClick(this, dialog));

        DialogHelper.show(dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_player);
        getActivity().getWindow().setStatusBarColor(getActivity().getColor(R.color.main_sub_bg));
        playerContainer = getView(R.id.videoContainer, LinearLayout.class);
    }

    private static void stopPlayer(VideoPlayerView player) {
        player.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        players.forEach(item -> stopPlayer(item));
    }

    private static void pausePlayer(VideoPlayerView player) {
        player.getPlayer().pause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        players.forEach(item -> pausePlayer(item));
    }
}
